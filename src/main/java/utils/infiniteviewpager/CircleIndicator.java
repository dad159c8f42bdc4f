/*
 * A row of dots kept in step with a ViewPager. setViewPager rebuilds one dot per real page and
 * subscribes to page changes, and selectDot repaints every dot on each selection.
 */
package utils.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.rennoria.nowtv.R;

/**
 * One dot per real page of the pager; the current page's dot is dot_slted, the others
 * dot_unslted.
 */
public class CircleIndicator extends LinearLayout {
    private ViewPager viewPager;
    /**
     * Held in a field so the same listener can be removed from a previous pager; otherwise both
     * pagers would repaint the dots.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With an InfinitePagerAdapter only the real pages get dots, and no adapter gives none.
        int count = adapter instanceof InfinitePagerAdapter ? ((InfinitePagerAdapter) adapter).getRealCount()
                : (adapter != null ? adapter.getCount() : 0);
        // 8 dp in pixels: at density 2.0 each dot is 16 pixels wide, with 8-pixel margins on both
        // sides.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, lp);
        }
        selectDot(pager.getCurrentItem());
        pager.addOnPageChangeListener(pageChangeListener);
    }

    private void selectDot(int position) {
        int count = getChildCount();
        // The modulo maps pager positions beyond the real count: with 3 dots, position 7 lights
        // dot 1. With no dots the loop never runs, so there is no division by zero.
        for (int i = 0; i < count; i++)
            getChildAt(i).setBackgroundResource(i == position % count ? R.drawable.dot_slted : R.drawable.dot_unslted);
    }
}
