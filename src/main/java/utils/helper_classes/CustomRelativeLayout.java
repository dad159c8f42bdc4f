/*
 * A RelativeLayout that intercepts every touch passing through it.
 */
package utils.helper_classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Takes every touch inside it for itself, so the controls within it never get one and the touch
 * listener set on it decides.
 */
public class CustomRelativeLayout extends RelativeLayout {

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true from ACTION_DOWN onward sends the whole gesture to this layout's own
        // onTouchEvent and cancels any child that had it.
        return true;
    }
}
