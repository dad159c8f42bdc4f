// Stand-in for the ExoPlayer 2 library (not served here): a player that decodes and fetches nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * Holds the controller views its layout gives it; a tap shows or hides them and tells the
 * visibility listener. The overlay frame sits on top.
 */
public class PlayerView extends FrameLayout {
    private final FrameLayout overlayFrameLayout;
    private PlayerControlView.VisibilityListener visibilityListener;
    private Player player;
    private boolean controllerVisible = true;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayFrameLayout = new FrameLayout(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(overlayFrameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        // Only stored here; the library view also attaches its video surface and controller to the
        // player.
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        visibilityListener = listener;
    }

    public FrameLayout getOverlayFrameLayout() {
        return overlayFrameLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggles on every lift even with no player set, and never hides itself, unlike the
        // library view's timed controller.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            controllerVisible = !controllerVisible;
            int visibility = controllerVisible ? VISIBLE : GONE;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != overlayFrameLayout) child.setVisibility(visibility);
            }
            if (visibilityListener != null) visibilityListener.onVisibilityChange(visibility);
        }
        return true;
    }
}
