/*
 * Presents a wrapped adapter's pages as a long strip of 2 × REPEATS copies and maps every page
 * call back to the real page by position modulo the real count. InfiniteViewPager asks
 * getStartPosition for the first copy of page 0 in the middle, so the user can swipe REPEATS
 * rounds either way before reaching an end. Update, view-matching and saved-state calls go
 * straight to the wrapped adapter.
 */
package utils.infiniteviewpager;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a pager adapter so that its pages repeat without end in both directions: page n shows the
 * wrapped page n modulo the real count.
 */
public class InfinitePagerAdapter extends PagerAdapter {
    // Pages on each side of the start; bounded so the pager's pixel offsets stay in range.
    static final int REPEATS = 100;
    /**
     * The wrapped adapter, which keeps its own pages and views; this class only renumbers them.
     */
    private PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    int getStartPosition() {
        // With 3 real pages the count is 600 and the start is 300, so page 301 shows real page 1
        // and page 299 shows real page 2.
        return getRealCount() * REPEATS;
    }

    @Override
    public int getCount() {
        return getRealCount() * REPEATS * 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // An empty wrapped adapter gives a count of zero, so the pager asks for no item and this
        // modulo is not reached.
        return adapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }
}
