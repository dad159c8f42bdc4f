/*
 * Drives the paged video list end to end against the harness backend, which serves pages of videos
 * and records every request URL. `openNews` places a `VideosListFragment` for the "News" category
 * in the home activity and waits for its first page. `grid` and `scrollToBottom` let the tests
 * reach item views and set off the fragment's paging. The tests check paging up to the last page,
 * pull-to-refresh, the item and ad clicks, and the hint shown when the page request fails.
 */
package com.rennoria.nowtv.fragment;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rennoria.nowtv.AppHarness;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.home.HomeActivity;
import com.rennoria.nowtv.fragment.details.DetailsFragment;
import com.rennoria.nowtv.fragment.items.VideosListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideosListTest extends AppHarness {

    /**
     * Swaps the News list in through `HomeActivity.changingFragment` and returns it once the first
     * page has loaded; a first page always holds 7 entries. The page number is left off the URL,
     * so the fragment appends it for each request.
     */
    private VideosListFragment openNews(HomeActivity home) {
        HomeActivity.changingFragment(home.getSupportFragmentManager(),
                VideosListFragment.getInstance("News", backend.url() + "index.php?message=VIDEOS&cat_id=1&page="));
        idle(100);
        VideosListFragment fragment = (VideosListFragment) currentFragment(home);
        assertTrue(waitFor(() -> fragment.listPOJOs.size() == 7));
        return fragment;
    }

    /**
     * Lays the recycler view out before returning it, so that `findViewHolderForAdapterPosition`
     * has view holders to hand back.
     */
    private static RecyclerView grid(VideosListFragment fragment) {
        RecyclerView recyclerView = fragment.getView().findViewById(R.id.recyclerViewListVideos);
        layOut(recyclerView);
        return recyclerView;
    }

    /** The user scrolls the list to its bottom. */
    private static void scrollToBottom(VideosListFragment fragment) throws Exception {
        NestedScrollView scrollView = fragment.getView().findViewById(R.id.nestedScrollView_VideosList);
        grid(fragment);
        // Reads the listener that the fragment installed on the scroll view through reflection and
        // calls it directly with a scroll Y of 100000, far past any content height, so the
        // fragment sees the bottom without any real scrolling.
        Field field = NestedScrollView.class.getDeclaredField("mOnScrollChangeListener");
        field.setAccessible(true);
        ((NestedScrollView.OnScrollChangeListener) field.get(scrollView)).onScrollChange(scrollView, 0, 100000, 0, 0);
    }

    @Test
    public void videosList_pagesOnScrollUntilTheLastPage_andRefreshReplacesThem() throws Exception {
        HomeActivity home = startHome();
        VideosListFragment fragment = openNews(home);
        assertEquals("News", ((TextView) fragment.getView().findViewById(R.id.txt_VideosList_Name)).getText().toString());
        assertEquals(View.VISIBLE, home.imgLeftBack.getVisibility());

        // The pages hold 7, 7 and 3 entries, so the list grows from 7 to 14 and then to 17. A page
        // shorter than 7 marks the last one, and `currentPage` stops at 3.
        scrollToBottom(fragment);
        assertTrue(waitFor(() -> fragment.listPOJOs.size() == 14));
        scrollToBottom(fragment);
        assertTrue(waitFor(() -> fragment.listPOJOs.size() == 17));
        assertEquals(3, fragment.currentPage);
        // Reaching the bottom after the last page must send no further request, so the backend
        // still counts exactly three VIDEOS requests.
        scrollToBottom(fragment);
        idle(300);
        assertEquals(3, backend.requests.stream().filter(request -> request.contains("message=VIDEOS")).count());

        // Refreshing loads page 1 again and replaces the list rather than appending to it: 7
        // entries, not 24.
        pullToRefresh(fragment.swipeRefreshLayout);
        assertTrue(waitFor(() -> fragment.listPOJOs.size() == 7));
    }

    @Test
    public void videosList_itemOpensDetails_andAnAdRunsItsBannerAction() {
        HomeActivity home = startHome();
        subscribe();
        VideosListFragment fragment = openNews(home);
        RecyclerView recyclerView = grid(fragment);

        // The last entry of the page is an SMS ad.
        recyclerView.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.img_VideosList_Icon).performClick();
        // Adapter position 6 is the seventh and last entry of the first page. Its click sends the
        // ad's keyword to its shortcode by SMS instead of opening details.
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("36000", sms.getDestinationAddress());
        assertEquals("PROMO", sms.getText());

        // A plain video at position 1 opens `DetailsFragment`, which fetches that video by its id,
        // here 101.
        recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_VideosList_Icon).performClick();
        assertTrue(waitFor(() -> currentFragment(home) instanceof DetailsFragment));
        assertTrue(backend.requests.stream().anyMatch(request -> request.contains("video_id=101")));
    }

    @Test
    public void videosList_failedPage_showsTheHint() {
        HomeActivity home = startHome();
        // Adding "VIDEOS" to the backend's failing set makes every list request fail, so the
        // fragment shows its hint text instead of items.
        backend.failing.add("VIDEOS");
        HomeActivity.changingFragment(home.getSupportFragmentManager(),
                VideosListFragment.getInstance("News", backend.url() + "index.php?message=VIDEOS&cat_id=1&page="));
        idle(100);
        TextView hint = currentFragment(home).getView().findViewById(R.id.txt_VideosList_Hint);
        assertTrue(waitFor(() -> "Something went wrong. Please try again.".equals(hint.getText().toString())));
        assertEquals(View.VISIBLE, hint.getVisibility());
    }
}
