// Stand-in for the ShimmerRecyclerView library (not served here): plain placeholder rows while loading.
package com.tabassum.shimmerRecyclerView;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * showShimmerAdapter() puts placeholder rows in place of the adapter; hideShimmerAdapter() puts
 * the adapter back.
 */
public class ShimmerRecyclerView extends RecyclerView {
    private static final int PLACEHOLDER_ROWS = 3;
    private Adapter actualAdapter;
    private boolean isShimmering;

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showShimmerAdapter() {
        if (isShimmering) return;
        actualAdapter = getAdapter();
        isShimmering = true;
        setAdapter(new PlaceholderAdapter());
    }

    public void hideShimmerAdapter() {
        if (!isShimmering) return;
        isShimmering = false;
        setAdapter(actualAdapter);
    }

    /**
     * Plain gray rows with no shimmer animation, and a fixed count and layout here, unlike the
     * library, which animates and takes both from layout attributes.
     */
    private static class PlaceholderAdapter extends Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            int height = (int) (120 * parent.getResources().getDisplayMetrics().density);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            lp.setMargins(16, 16, 16, 16);
            row.setLayoutParams(lp);
            row.setBackgroundColor(Color.LTGRAY);
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return PLACEHOLDER_ROWS;
        }
    }
}
