/*
 * Exercises the home screen against the harness's test backend: the header, drawer rows built from
 * cached categories, and the home fragment's category rows and their recycling. It also covers
 * drawer taps gated by subscription, offline fallbacks to Volley's cache, the banner pager and its
 * dots, connectivity snackbars, back handling, the language popup, drawer links and the expiry
 * alert. Each test starts a fresh HomeActivity with startHome, then uses package-visible fields
 * and methods of the activity and fragment to trigger work directly. Asynchronous work is let run
 * with idle and a millisecond count, or with waitFor and a condition, so later assertions see the
 * settled UI. Tests that switch connectivity off with setOnline switch it back before any step
 * that needs the network.
 */
package com.rennoria.nowtv.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rennoria.nowtv.AppHarness;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.WebActivity;
import com.rennoria.nowtv.activity.splash.SplashActivity;
import com.rennoria.nowtv.fragment.details.DetailsFragment;
import com.rennoria.nowtv.fragment.home.HomeFragment;
import com.rennoria.nowtv.fragment.home.HomeRecyclerPOJO;
import com.rennoria.nowtv.fragment.items.VideosListFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import utils.StaticValues;
import utils.common.AppPreference;
import utils.db_functions.LocalDB;
import utils.infiniteviewpager.CircleIndicator;
import utils.infiniteviewpager.InfiniteViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppHarness {

    /**
     * Casts whatever currentFragment reports for the activity, so callers use it only while the
     * home fragment is on top; otherwise the cast throws ClassCastException.
     */
    private static HomeFragment fragment(HomeActivity home) {
        return (HomeFragment) currentFragment(home);
    }

    /**
     * findViewById searches the whole subtree under the view, so a row, a header or a dialog's
     * decor view all work as the starting point.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void home_showsTheHeader_theDrawerFromCachedCategories_andTheCategoryRows() {
        HomeActivity home = startHome();
        assertEquals("Subscribe", text(home.relativeLayoutHeader, R.id.txtHeaderSubscribe));

        LinearLayout drawerRows = home.findViewById(R.id.linearLayout_LeftMenu);
        // The drawer holds three rows built from the cached categories, and the second of them
        // reads Movies.
        assertEquals(3, drawerRows.getChildCount());
        assertEquals("Movies", text(drawerRows.getChildAt(1), R.id.txt_LeftMenu_custom));

        HomeFragment fragment = fragment(home);
        assertEquals(3, fragment.homeRecyclerPOJOS.size());
        RecyclerView rows = fragment.getView().findViewById(R.id.recyclerViewHomeFrag);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Without a layout pass findViewHolderForAdapterPosition finds no holders, so the rows are
        // laid out before positions 0 and 2 are fetched.
        layOut(rows);
        View news = rows.findViewHolderForAdapterPosition(0).itemView;
        View kids = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("News", text(news, R.id.txt_HomeFrag_Title));
        // The News row shows View All, while the third row hides it as INVISIBLE and so keeps its
        // space. That row's right arrow is still visible, so the link and the arrows are decided
        // separately.
        assertEquals(View.VISIBLE, news.findViewById(R.id.txt_HomeFrag_ViewAll).getVisibility());
        assertEquals(View.INVISIBLE, kids.findViewById(R.id.txt_HomeFrag_ViewAll).getVisibility());
        // The News row holds five thumbnails in its image strip.
        assertEquals(5, ((ViewGroup) news.findViewById(R.id.linearLayout_HomeFrag_Images)).getChildCount());
        assertEquals(View.VISIBLE, kids.findViewById(R.id.img_HomeFrag_rightArw).getVisibility());

        // A recycled row shows "View All" and the arrows again when its new category has them.
        RecyclerView.ViewHolder recycled = rows.findViewHolderForAdapterPosition(2);
        // Position 1 becomes a Movies category with an empty video array. Binding the third row's
        // holder to it must hide the right arrow, and binding position 0 afterwards must bring
        // back View All and both arrows. Each bind therefore has to set every flag, not only hide
        // them. The holder is bound back to position 2 at the end, so the row matches its data
        // again.
        fragment.homeRecyclerPOJOS.set(1, new HomeRecyclerPOJO(1, "2", "Movies", "", new JSONArray()));
        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(recycled, 1);
        assertEquals(View.INVISIBLE, kids.findViewById(R.id.img_HomeFrag_rightArw).getVisibility());
        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(recycled, 0);
        assertEquals(View.VISIBLE, kids.findViewById(R.id.txt_HomeFrag_ViewAll).getVisibility());
        assertEquals(View.VISIBLE, kids.findViewById(R.id.img_HomeFrag_leftArw).getVisibility());
        assertEquals(View.VISIBLE, kids.findViewById(R.id.img_HomeFrag_rightArw).getVisibility());
        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(recycled, 2);

        // "View All" opens the category's videos list.
        news.findViewById(R.id.txt_HomeFrag_ViewAll).performClick();
        // idle lets the fragment transaction commit before the top fragment is checked.
        idle(100);
        assertTrue(currentFragment(home) instanceof VideosListFragment);
    }

    @Test
    public void drawerRow_opensItsVideoDetails_orTheSubscriptionPopupWithoutARequest() {
        HomeActivity home = startHome();
        LinearLayout drawerRows = home.findViewById(R.id.linearLayout_LeftMenu);
        // While unsubscribed, the first drawer row shows the subscription popup. After 300 ms of
        // idling no DETAILS request may appear, so the popup is decided before any network call.
        drawerRows.getChildAt(0).findViewById(R.id.linearLayout_LeftMenu_custom).performClick();
        Dialog popup = shownDialog();
        assertNotNull(popup.findViewById(R.id.txt_Subscription_Subscribe));
        assertEquals("Subscribe Now", text(popup.getWindow().getDecorView(), R.id.txt_Subscription_Subscribe));
        idle(300);
        assertTrue(backend.requests.stream().noneMatch(request -> request.contains("message=DETAILS")));

        popup.dismiss();
        // After subscribe, the second drawer row fetches the details of video 200 and opens
        // DetailsFragment once the reply arrives.
        subscribe();
        drawerRows.getChildAt(1).findViewById(R.id.linearLayout_LeftMenu_custom).performClick();
        assertTrue(waitFor(() -> currentFragment(home) instanceof DetailsFragment));
        assertTrue(backend.requests.stream().anyMatch(request -> request.contains("message=DETAILS&video_id=200")));
    }

    @Test
    public void offline_homeUsesVolleysCachedFeed_andShowsTheNoNetworkSnackbar() throws Exception {
        HomeActivity home = startHome();
        HomeFragment fragment = fragment(home);
        // Offline on mobile data, the rows are cleared first, so only a reload can bring back
        // three. A pull to refresh must refill them from the cached HOME feed, stop the spinner
        // and show the No internet snackbar.
        setOnline(false, ConnectivityManager.TYPE_MOBILE);
        fragment.homeRecyclerPOJOS.clear();
        pullToRefresh(fragment.swipeRefreshLayout);
        idle(200);
        assertEquals(3, fragment.homeRecyclerPOJOS.size());
        assertFalse(fragment.swipeRefreshLayout.isRefreshing());
        assertEquals("No internet connection", snackbarText(home));

        // A server error falls back to the cache too.
        setOnline(true, ConnectivityManager.TYPE_MOBILE);
        // backend.failing makes the HOME request fail while online. getHomeContents(false) must
        // then also refill the three rows from the cache, which waitFor polls for.
        backend.failing.add("HOME");
        fragment.homeRecyclerPOJOS.clear();
        fragment.getHomeContents(false);
        assertTrue(waitFor(() -> fragment.homeRecyclerPOJOS.size() == 3));
    }

    @Test
    public void offline_withoutACachedFeed_showsTheNetworkHint() throws Exception {
        HomeActivity home = startHome();
        HomeFragment fragment = fragment(home);
        // Clearing Volley's cache on the application's request queue leaves the offline load
        // nothing to fall back to, so the fragment shows its hint text instead.
        com.rennoria.nowtv.ApplicationClass.getInstance().requestQueue.getCache().clear();
        setOnline(false, ConnectivityManager.TYPE_MOBILE);
        fragment.getHomeContents(false);
        idle(200);
        TextView hint = fragment.getView().findViewById(R.id.txt_HomeFrag_Hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("No internet connection.", hint.getText().toString());

        // A refresh keeps the rows already shown and hides the hint.
        pullToRefresh(fragment.swipeRefreshLayout);
        idle(200);
        // Still offline and without a cache, the refresh hides the hint, while the three rows
        // already bound stay.
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(3, fragment.homeRecyclerPOJOS.size());
    }

    @Test
    public void bannerBuild_showsAPagerWithOneDotPerBanner_thatFollowsThePages() {
        // These static values are set before startHome, so the fragment sees them when it builds
        // its banners.
        StaticValues.isMalaysiaVersion = false;
        StaticValues.APP_TYPE = "3";
        HomeActivity home = startHome();
        HomeFragment fragment = fragment(home);
        assertEquals(3, fragment.homeViewPagerPOJOS.size());
        InfiniteViewPager pager = fragment.getView().findViewById(R.id.infiniteViewPagerHomeFrag);
        CircleIndicator indicator = fragment.getView().findViewById(R.id.indicator);
        assertEquals(3, indicator.getChildCount());
        assertEquals(0, pager.getCurrentItem());
        // The infinite pager's real index starts above the banner count of 3, while getCurrentItem
        // reports page 0. Stepping the real index back by one must therefore wrap to page 2, the
        // last banner, rather than stop at the first.
        assertTrue(pager.getRealCurrentItem() > 3);
        // A dot's state is recognized by the drawable resource its background was created from:
        // dot_slted for the current page, dot_unslted for the rest.
        assertEquals(R.drawable.dot_slted, shadowOf(indicator.getChildAt(0).getBackground()).getCreatedFromResId());

        pager.setCurrentItem(pager.getRealCurrentItem() - 1);
        idle(500);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.dot_slted, shadowOf(indicator.getChildAt(2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dot_unslted, shadowOf(indicator.getChildAt(0).getBackground()).getCreatedFromResId());

        // An answer without banners keeps the pages shown and says there is no data.
        fragment.getContentsSuccess("{\"result\":true}");
        assertEquals(3, fragment.homeViewPagerPOJOS.size());
        assertEquals("No data found.", text(fragment.getView(), R.id.txt_HomeFrag_Hint));
    }

    /**
     * Android hands a receiver registered by an activity that activity as its context; the host's
     * own delivery hands it the activity's base context, so the device's part is played here.
     */
    private void deliverConnectivityChange(HomeActivity home) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        int delivered = 0;
        // Every receiver registered with the application whose filter takes CONNECTIVITY_ACTION
        // gets onReceive, with the activity passed as its context.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(intent.getAction())) {
                wrapper.broadcastReceiver.onReceive(home, intent);
                delivered++;
            }
        }
        // Exactly one such receiver must exist: two would deliver the change twice, and none means
        // the activity never registered.
        assertEquals(1, delivered);
    }

    @Test
    public void networkChanges_showAndClearTheSnackbar() {
        HomeActivity home = startHome();
        // Losing Wi-Fi shows the snackbar. After reconnecting and a longer idle, snackbarText
        // returns null, so the snackbar has been dismissed.
        setOnline(false, ConnectivityManager.TYPE_WIFI);
        deliverConnectivityChange(home);
        idle(300);
        assertEquals("No internet connection", snackbarText(home));

        setOnline(true, ConnectivityManager.TYPE_WIFI);
        deliverConnectivityChange(home);
        idle(1000);
        assertNull(snackbarText(home));
    }

    @Test
    public void back_closesTheDrawer_returnsHome_andAsksBeforeExit() {
        HomeActivity home = startHome();
        home.drawerLayout.openDrawer(Gravity.START);
        idle(500);
        // With the drawer open, back only closes it, and the home fragment stays.
        home.onBackPressed();
        idle(500);
        assertFalse(home.drawerLayout.isDrawerOpen(Gravity.START));

        // changingFragment puts a videos list on top of home. Back returns to HomeFragment, and
        // back on home then asks to exit through the custom alert, whose Yes finishes the
        // activity.
        HomeActivity.changingFragment(home.getSupportFragmentManager(), VideosListFragment.getInstance("News", backend.url() + "index.php?message=VIDEOS&cat_id=1&page="));
        idle(300);
        home.onBackPressed();
        idle(300);
        assertTrue(currentFragment(home) instanceof HomeFragment);

        home.onBackPressed();
        Dialog exit = shownDialog();
        assertEquals("Do you want to exit?", alertMessage(exit));
        click(exit, R.id.txt_CustomAlert_Yes);
        assertTrue(home.isFinishing());
    }

    @Test
    public void languagePopup_online_switchesTheContents_andRestartsFromTheSplash() {
        HomeActivity home = startHome();
        // The header's right image opens the language popup with two rows, English checked.
        // Clicking Malay unchecks English, so the radio buttons act as one group across separate
        // rows.
        home.findViewById(R.id.imgHeaderRight).performClick();
        Dialog popup = shownDialog();
        LinearLayout list = popup.findViewById(R.id.linearLayout_SettingPopup_List);
        assertEquals(2, list.getChildCount());
        RadioButton english = list.getChildAt(0).findViewById(R.id.radioButton_SettingPopup);
        RadioButton malay = list.getChildAt(1).findViewById(R.id.radioButton_SettingPopup);
        assertTrue(english.isChecked());
        malay.performClick();
        assertFalse(english.isChecked());
        popup.findViewById(R.id.txt_SettingPopup_Apply).performClick();

        // Apply fetches the Malay static contents in the background, so waitFor holds until an
        // activity start is recorded. The restart must go to SplashActivity with the task cleared.
        // The language ms and contents holding Lihat Semua must be stored both in preferences and
        // in LocalDB.
        assertTrue(waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The flag is checked by bit mask because other flags may be set with it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        AppPreference preference = AppPreference.getAppPreferenceInstance(app);
        assertEquals("ms", preference.readSelectedLanguage());
        assertTrue(preference.readStaticContents().contains("Lihat Semua"));
        LocalDB localDB = new LocalDB(app).open();
        assertTrue(localDB.getStaticContentsByLangId("ms").contains("Lihat Semua"));
        localDB.close();
    }

    @Test
    public void languagePopup_offline_usesCachedContents_orOffersToTryAgain() {
        HomeActivity home = startHome();
        // Offline with no Malay contents stored, Apply asks whether to try again. No closes both
        // the alert and the popup and leaves the language at en.
        setOnline(false, ConnectivityManager.TYPE_MOBILE);
        home.settingPopup();
        Dialog popup = shownDialog();
        LinearLayout list = popup.findViewById(R.id.linearLayout_SettingPopup_List);
        list.getChildAt(1).findViewById(R.id.radioButton_SettingPopup).performClick();
        popup.findViewById(R.id.txt_SettingPopup_Apply).performClick();
        Dialog tryAgain = shownDialog();
        assertEquals("No internet connection. Try again?", alertMessage(tryAgain));
        click(tryAgain, R.id.txt_CustomAlert_No);
        assertFalse(popup.isShowing());
        assertEquals("en", AppPreference.getAppPreferenceInstance(app).readSelectedLanguage());

        // Once Malay contents are in LocalDB, the same offline Apply uses them and restarts from
        // the splash without a request.
        LocalDB localDB = new LocalDB(app).open();
        localDB.insertingStaticContents("ms", "{\"contents\":{\"ViewAll\":\"Lihat Semua\"}}");
        localDB.close();
        home.settingPopup();
        popup = shownDialog();
        list = popup.findViewById(R.id.linearLayout_SettingPopup_List);
        list.getChildAt(1).findViewById(R.id.radioButton_SettingPopup).performClick();
        popup.findViewById(R.id.txt_SettingPopup_Apply).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ms", AppPreference.getAppPreferenceInstance(app).readSelectedLanguage());
    }

    @Test
    public void drawerLinks_contactAboutPrivacyAndUnsubscribe() {
        HomeActivity home = startHome();
        // Contact Us starts a chooser that wraps a mailto intent to the support address, with the
        // app name and version in its body.
        home.findViewById(R.id.txt_LeftMenu_ContactUs).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("support@backend.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Rennoria TV 1.0"));

        // About Us opens WebActivity with the about page url and isAboutUs true, the same extras
        // WebActivityTest starts it with.
        home.findViewById(R.id.txt_LeftMenu_AboutUs).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(backend.url() + "page/about.html", about.getStringExtra("url"));
        assertTrue(about.getBooleanExtra("isAboutUs", false));

        // Opened from the drawer, the privacy policy hides its consent checkbox and labels its
        // button Close, which only dismisses the dialog.
        home.findViewById(R.id.txt_LeftMenu_PrivacyPolicy).performClick();
        Dialog policy = shownDialog();
        assertEquals(View.GONE, policy.findViewById(R.id.layout_Policy_Checkbox).getVisibility());
        assertEquals("Close", ((TextView) policy.findViewById(R.id.txt_Policy_Continue)).getText().toString());
        policy.findViewById(R.id.txt_Policy_Continue).performClick();
        assertFalse(policy.isShowing());
        // Offline it says so, and OK closes that alert only.
        setOnline(false, ConnectivityManager.TYPE_MOBILE);
        home.findViewById(R.id.txt_LeftMenu_PrivacyPolicy).performClick();
        Dialog offline = shownDialog();
        assertEquals("No internet connection. Try again?", alertMessage(offline));
        // OK closes only this alert, and the activity keeps running; connectivity is then restored
        // for the steps below.
        click(offline, R.id.txt_CustomAlert_OK);
        assertFalse(offline.isShowing());
        assertFalse(home.isFinishing());
        setOnline(true, ConnectivityManager.TYPE_MOBILE);

        subscribe();
        // After subscribe, checkSubscriptionStatus hides the header Subscribe. The drawer's
        // SubUnSub item then clears the stored status, shows that button again and toasts
        // Unsubscribed!.
        home.checkSubscriptionStatus();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.txtHeaderSubscribe).getVisibility());
        home.findViewById(R.id.txt_LeftMenu_SubUnSub).performClick();
        assertFalse(AppPreference.getAppPreferenceInstance(app).readSubscriptionStatus());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtHeaderSubscribe).getVisibility());
        assertEquals("Unsubscribed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiryAlert_showsOncePerExpiry_laterOrPurchase() {
        HomeActivity first = startHome();
        AppPreference preference = AppPreference.getAppPreferenceInstance(app);
        // writeExpiryStatusAfterSubs(true) marks an expiry, so showExpiryAlertIfNeed shows the
        // alert. Later dismisses it and records that the alert was shown.
        preference.writeExpiryStatusAfterSubs(true);
        first.showExpiryAlertIfNeed();
        Dialog alert = shownDialog();
        assertEquals("Subscription expired", ((TextView) alert.findViewById(R.id.txt_ExpiryAlert_Heading)).getText().toString());
        alert.findViewById(R.id.txt_ExpiryAlert_Later).performClick();
        assertFalse(alert.isShowing());
        assertTrue(preference.readExpiryAlertBoxStatus());

        // Clearing the shown flag lets the alert come back. Purchase dismisses it, opens the
        // subscription popup in its place and also records the alert as shown.
        preference.writeExpiryAlertBoxStatus(false);
        first.showExpiryAlertIfNeed();
        alert = shownDialog();
        alert.findViewById(R.id.txt_ExpiryAlert_Purchase).performClick();
        assertFalse(alert.isShowing());
        assertNotNull(shownDialog().findViewById(R.id.txt_Subscription_Subscribe));
        assertTrue(preference.readExpiryAlertBoxStatus());

        shownDialog().dismiss();
        // With the flag set, a new HomeActivity shows no dialog on start, so the alert appears
        // once per expiry.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(shownDialog());
    }
}
