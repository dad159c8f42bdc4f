/*
 * Exercises the video details page: its texts, tabs, thumbnail and HLS playback, and replacing the
 * player after a drop to idle. It also covers sharing, full screen and back, YouTube items,
 * related items and ads, and the server's not-subscribed and expired replies. Pages open either
 * from a home thumbnail or through open, which calls getVideoDetails on the activity's homeModel;
 * its success callback pushes a DetailsFragment built from the raw response. Every test subscribes
 * before opening a page, and asynchronous results are awaited with waitFor or idle before any
 * check.
 */
package com.rennoria.nowtv.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.rennoria.nowtv.AppHarness;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.WebActivity;
import com.rennoria.nowtv.activity.home.HomeActivity;
import com.rennoria.nowtv.activity.home.HomeModel;
import com.rennoria.nowtv.fragment.details.DetailsFragment;
import com.rennoria.nowtv.fragment.home.HomeFragment;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import utils.common.AppPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends AppHarness {

    private static String detailsUrl(String videoId) {
        // The same DETAILS url shape is what HomeTest looks for among the backend's requests.
        return backend.url() + "index.php?message=DETAILS&video_id=" + videoId;
    }

    /** Taps an item as the adapters do: its details are fetched, then the page opens. */
    private static DetailsFragment open(HomeActivity home, String videoId) {
        // The listener only swaps in the fragment; waitFor then holds until that fragment is on
        // top, so the caller gets a page whose view exists.
        home.homeModel.getVideoDetails(detailsUrl(videoId), "1", "11", new HomeModel.VideoDetailsListener() {
            @Override
            public void success(String response) {
                HomeActivity.changingFragment(home.getSupportFragmentManager(), DetailsFragment.getInstance(response));
            }
        });
        assertTrue(waitFor(() -> currentFragment(home) instanceof DetailsFragment));
        return (DetailsFragment) currentFragment(home);
    }

    /**
     * A down and an up at x 540 and height y, 10 ms apart, make one tap; y picks whether it lands
     * on the progress bar or the picture.
     */
    private static void tap(View view, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 540, y, 0));
    }

    private static String text(DetailsFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void details_playsTheVideo_showsItsTexts_andCountsWatchedSeconds() throws Exception {
        HomeActivity home = startHome();
        subscribe();
        // A home row thumbnail opens the page.
        HomeFragment homeFragment = (HomeFragment) currentFragment(home);
        android.support.v7.widget.RecyclerView rows = homeFragment.getView().findViewById(R.id.recyclerViewHomeFrag);
        layOut(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_HomeFrag_Icon).performClick();
        assertTrue(waitFor(() -> currentFragment(home) instanceof DetailsFragment));
        DetailsFragment fragment = (DetailsFragment) currentFragment(home);

        assertEquals("Morning News", text(fragment, R.id.txt_Details_title));
        assertEquals("Morning News on News.", text(fragment, R.id.txt_Details_desc).trim());
        TabLayout tabs = fragment.getView().findViewById(R.id.tabLayout_Details);
        // This item has two tabs, with What's Next first.
        assertEquals(2, tabs.getTabCount());
        assertEquals("What's Next", tabs.getTabAt(0).getText().toString());

        // The thumbnail shows until the player renders its first frame.
        ImageView thumbnail = fragment.getView().findViewById(R.id.img_Details_thumbImg);
        assertNotNull(thumbnail.getDrawable());
        // The thumbnail container goes GONE once the player renders. The player's source must then
        // be HLS on the item's m3u8 url, and the position text leaving 00:00 shows that playback
        // advances.
        assertTrue(waitFor(() -> fragment.getView().findViewById(R.id.relativeLayout_Details_thumbImg).getVisibility() == View.GONE));
        com.google.android.exoplayer2.ui.PlayerView playerView = fragment.getView().findViewById(R.id.playerView_Details);
        com.google.android.exoplayer2.SimpleExoPlayer player = (com.google.android.exoplayer2.SimpleExoPlayer) playerView.getPlayer();
        assertTrue(player.getMediaSource() instanceof HlsMediaSource);
        assertEquals(backend.url() + "media/100.m3u8", player.getMediaSource().getUri().toString());
        assertTrue(waitFor(() -> !"00:00".equals(text(fragment, R.id.exo_position_custom))));

        // A player that drops to idle (a lasting stream error) is replaced, and the old one is
        // released: it plays no more.
        Field listeners = com.google.android.exoplayer2.SimpleExoPlayer.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        for (Object listener : new ArrayList<>((List<?>) listeners.get(player)))
            ((Player.EventListener) listener).onPlayerStateChanged(true, Player.STATE_IDLE);
        assertNotSame(player, playerView.getPlayer());
        // The old player's position must be the same after 500 ms, so it has stopped playing.
        long position = player.getCurrentPosition();
        idle(500);
        assertEquals(position, player.getCurrentPosition());

        // Share offers the item's share text through a chooser.
        fragment.getView().findViewById(R.id.linearLayout_Details_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Watch Morning News"));
    }

    @Test
    public void fullScreen_togglesOnTheButton_andBackLeavesItFirst() {
        HomeActivity home = startHome();
        subscribe();
        // Video 205 is opened straight from a details fetch, without going through any list.
        DetailsFragment fragment = open(home, "205");
        // The item's thumbnail shows until playback; no list on the way shows this item.
        assertTrue(waitFor(() -> backend.requests.stream().anyMatch(request -> request.contains("/img/video_205.png"))));
        // Content type 2 has no What's Next tab.
        assertEquals(1, ((TabLayout) fragment.getView().findViewById(R.id.tabLayout_Details)).getTabCount());

        // A tap on the picture hides the controls and the full-screen button with them; the
        // progress bar takes its own taps, so they never reach the player.
        View player = fragment.getView().findViewById(R.id.playerView_Details);
        // The player view is measured and laid out at 1080 by 600, so touches map to real
        // positions: y 590 falls on the progress bar at the bottom edge, y 100 on the picture.
        player.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        player.layout(0, 0, 1080, 600);
        View fullScreen = fragment.getView().findViewById(R.id.img_Details_fullScreen);
        // The tap at 590 leaves the button visible; each tap at 100 then toggles it, first to
        // GONE, then back to VISIBLE.
        tap(player, 590);
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
        tap(player, 100);
        assertEquals(View.GONE, fullScreen.getVisibility());
        tap(player, 100);
        assertEquals(View.VISIBLE, fullScreen.getVisibility());

        // Full screen sets isFullScreenView, requests landscape and hides the contents below the
        // player.
        fullScreen.performClick();
        assertTrue(fragment.isFullScreenView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.linearLayout_Details_contents).getVisibility());

        // The first back only leaves full screen and keeps DetailsFragment on top; the second pops
        // back to HomeFragment.
        home.onBackPressed();
        assertFalse(fragment.isFullScreenView);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.linearLayout_Details_contents).getVisibility());
        assertTrue(currentFragment(home) instanceof DetailsFragment);
        home.onBackPressed();
        idle(100);
        assertTrue(currentFragment(home) instanceof HomeFragment);
    }

    @Test
    public void youTubeVideos_openTheWebPage() {
        HomeActivity home = startHome();
        subscribe();
        // Video 300 is a YouTube item, so opening it starts WebActivity on an embed url instead of
        // playing in place.
        open(home, "300");
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith("https://www.youtube.com/embed/"));
    }

    @Test
    public void relatedItems_openTheirDetails_andAdsRunTheirAction() throws Exception {
        HomeActivity home = startHome();
        subscribe();
        DetailsFragment fragment = open(home, "100");
        // idle lets the pager create its pages before the What's Next list is looked up inside it.
        android.support.v4.view.ViewPager pager = fragment.getView().findViewById(R.id.viewPager_Details);
        idle(100);
        android.support.v7.widget.RecyclerView next = pager.findViewById(R.id.recyclerViewWhatsNext);
        assertEquals(3, next.getAdapter().getItemCount());
        layOut(next);
        assertEquals("Business Today", ((TextView) next.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_WhatsNext_Name)).getText().toString());
        next.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linearLayout_WhatsNext_Main).performClick();
        // The condition also requires a different fragment instance, so the first page still on
        // top does not pass.
        assertTrue(waitFor(() -> currentFragment(home) != fragment && currentFragment(home) instanceof DetailsFragment));
        DetailsFragment second = (DetailsFragment) currentFragment(home);
        assertEquals("Business Today", text(second, R.id.txt_Details_title));

        pager = second.getView().findViewById(R.id.viewPager_Details);
        // Page 1 of the pager holds the You May Like list.
        pager.setCurrentItem(1);
        idle(100);
        android.support.v7.widget.RecyclerView like = pager.findViewById(R.id.recyclerViewYouMayLike);
        layOut(like);
        // The last You May Like entry of item 101 is the web page ad.
        like.findViewHolderForAdapterPosition(like.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.img_VideosList_Icon).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        while (web != null && web.getComponent() == null) web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(backend.url() + "page/promo.html", web.getStringExtra("url"));
    }

    @Test
    public void serverSaysNotSubscribed_clearsTheStatus_showsTheMessage_andReloadsHome() {
        HomeActivity home = startHome();
        subscribe();
        AppPreference preference = AppPreference.getAppPreferenceInstance(app);
        // lapse with false makes the backend answer that this registration is not subscribed. The
        // listener throws, so its success callback must never run.
        backend.lapse(preference.readRegId(), false);
        home.homeModel.getVideoDetails(detailsUrl("100"), "1", "11", response -> { throw new AssertionError(response); });
        // The custom alert is told apart from other dialogs by its message view.
        assertTrue(waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.txt_CustomAlert_Message) != null));
        assertEquals("Please subscribe to watch.", alertMessage(shownDialog()));
        // The reply must clear the stored subscription and ticket id and show the header Subscribe
        // again. After a short idle, home is back on top.
        assertFalse(preference.readSubscriptionStatus());
        assertEquals("", preference.readTicketId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtHeaderSubscribe).getVisibility());
        idle(100);
        assertTrue(currentFragment(home) instanceof HomeFragment);
    }

    @Test
    public void serverSaysExpired_showsTheExpiryAlertInstead() {
        HomeActivity home = startHome();
        subscribe();
        AppPreference preference = AppPreference.getAppPreferenceInstance(app);
        // With true, the backend reports an expiry instead: the expiry alert shows, the expiry
        // flag is stored and the subscription is cleared.
        backend.lapse(preference.readRegId(), true);
        home.homeModel.getVideoDetails(detailsUrl("100"), "1", "11", response -> { throw new AssertionError(response); });
        assertTrue(waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.txt_ExpiryAlert_Heading) != null));
        assertTrue(preference.readExpiryStatusAfterSubs());
        assertFalse(preference.readSubscriptionStatus());
    }
}
