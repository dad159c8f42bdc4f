/*
 * Moves a pager to InfinitePagerAdapter's middle start as soon as that adapter is set, and reports
 * positions the app can use as real page numbers. With 3 real pages the pager starts at 300, and
 * getCurrentItem turns pager position 302 into 2; getRealCurrentItem still gives 302.
 */
package utils.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager for an InfinitePagerAdapter: it starts far enough in to scroll both ways,
 * getCurrentItem() is the real page and getRealCurrentItem() the pager's own position.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Calls super.setCurrentItem without animation, so the jump to the start is not shown as a
        // scroll across hundreds of pages.
        if (adapter instanceof InfinitePagerAdapter)
            super.setCurrentItem(((InfinitePagerAdapter) adapter).getStartPosition(), false);
    }

    @Override
    public int getCurrentItem() {
        PagerAdapter adapter = getAdapter();
        // The count check keeps an empty wrapped adapter from causing a modulo by zero; any other
        // adapter gets the plain position.
        if (adapter instanceof InfinitePagerAdapter && ((InfinitePagerAdapter) adapter).getRealCount() > 0)
            return super.getCurrentItem() % ((InfinitePagerAdapter) adapter).getRealCount();
        return super.getCurrentItem();
    }

    public int getRealCurrentItem() {
        return super.getCurrentItem();
    }
}
