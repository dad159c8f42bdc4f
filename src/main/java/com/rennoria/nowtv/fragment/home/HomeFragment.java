/*
 * Shows the home screen and fills it from a JSON feed, in one of two layouts chosen by
 * StaticValues.isMalaysiaVersion: a vertical list of category rows, or an endless image pager.
 * onCreateView builds the view once and about 300 ms later calls getHomeContents, which asks
 * HomePresenter to load. The presenter answers through getContentsSuccess, getContentsFailed and
 * setHintText. A parsed reply goes to settingGPHomeContents or settingTHHomeContents, which
 * rebuild homeRecyclerPOJOS or homeViewPagerPOJOS in place. The hint text and progress bar serve
 * as the loading, empty and error messages, so most methods switch their visibility.
 */
package com.rennoria.nowtv.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tabassum.shimmerRecyclerView.ShimmerRecyclerView;
import com.rennoria.nowtv.ApplicationClass;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;
import com.rennoria.nowtv.activity.home.HomeActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.StaticValues;
import utils.common.AppPreference;
import utils.common.Utils;
import utils.infiniteviewpager.CircleIndicator;
import utils.infiniteviewpager.InfinitePagerAdapter;
import utils.infiniteviewpager.InfiniteViewPager;
import utils.log_engine.LogReportingFunctions;

public class HomeFragment extends Fragment implements HomeFragmentView {

    /**
     * Inflated layout kept across onCreateView calls, so a returning fragment reuses the same
     * views and does not reload.
     */
    private View view;
    Context context;
    AppPreference appPreference;

    /**
     * Handed to HomeRecyclerAdapter itself and refilled in place, so the adapter always holds this
     * same list reference.
     */
    public ArrayList<HomeRecyclerPOJO> homeRecyclerPOJOS = new ArrayList<>();
    /**
     * Cleared and refilled on each successful pager load; its size tells getContentsFailed whether
     * anything was shown before.
     */
    public ArrayList<HomeViewPagerPOJO> homeViewPagerPOJOS = new ArrayList<>();
    /**
     * Static, so it is shared by every HomeFragment instance and overwritten by the most recently
     * created one.
     */
    static FragmentManager fragmentManager;

    Utils utils;
    HomePresenter homePresenter;
    public SwipeRefreshLayout swipeRefreshLayout;

    LinearLayout linearLayoutGPContents, linearLayoutTHContents, linearLayoutViewPagerCounts;

    TextView txtHomeHint;
    ProgressBar progressBar;

    ShimmerRecyclerView recyclerView;
    HomeRecyclerAdapter recyclerAdapter;

    InfiniteViewPager viewPager;
    CircleIndicator circleIndicator;

    public HomeFragment() {

    }

    public static HomeFragment getInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These activity updates sit outside the view == null check, so they run every time the
        // fragment is shown, including when its cached view is reused.
        HomeActivity.Loading.dismiss();
        ((HomeActivity) getActivity()).imgLeftBack.setVisibility(View.INVISIBLE);
        ((HomeActivity) getActivity()).imgLeftMenu.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);

        // Setup and the first load happen only once per instance; later calls just return the
        // existing view.
        if (view == null) {
            view = inflater.inflate(R.layout.home_fragment, container, false);

            context = getActivity();
            fragmentManager = getActivity().getSupportFragmentManager();

            utils = new Utils(context);
            appPreference = AppPreference.getAppPreferenceInstance(context);

            homePresenter = new HomePresenterImpl(context, utils, this);

            LogReportingFunctions.PAGE_VIEW(context, appPreference.readRegId(), "HOME_PAGE");

            swipeRefreshLayout = view.findViewById(R.id.swipeContainer_HomeFrag);

            linearLayoutGPContents = view.findViewById(R.id.linearLayout_HomeFrag_GPContents);
            linearLayoutTHContents = view.findViewById(R.id.linearLayout_HomeFrag_THContents);
            linearLayoutViewPagerCounts = view.findViewById(R.id.linearLayout_HomeFrag_Counts);

            txtHomeHint = view.findViewById(R.id.txt_HomeFrag_Hint);
            progressBar = view.findViewById(R.id.progressBar_HomeFrag_Hint);

            recyclerView = view.findViewById(R.id.recyclerViewHomeFrag);
            viewPager = view.findViewById(R.id.infiniteViewPagerHomeFrag);
            circleIndicator = view.findViewById(R.id.indicator);

            recyclerView.setNestedScrollingEnabled(false);

            if (StaticValues.isMalaysiaVersion) {

                linearLayoutGPContents.setVisibility(View.VISIBLE);
                linearLayoutTHContents.setVisibility(View.GONE);

                // The shimmer placeholder stays up until settingGPHomeContents fills the list, or
                // until loading or parsing fails.
                recyclerAdapter = new HomeRecyclerAdapter(context, utils, homeRecyclerPOJOS);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(recyclerAdapter);
                recyclerView.showShimmerAdapter();

            } else {

                linearLayoutGPContents.setVisibility(View.GONE);
                linearLayoutTHContents.setVisibility(View.VISIBLE);

                // Pixel height derived from screen width with integer division: for a width of
                // 1080, (1080 - 40) / 100 is 10, times 110 is 1100, plus 40 gives 1140. The
                // remainder below 100 is dropped before scaling.
                int viewPagerHeight = (utils.getWidth() - 40) / 100 * 110 + 40;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewPagerHeight);
                lp.setMargins(15, 15, 15, 15);
                viewPager.setLayoutParams(lp);
            }


            // Loading state stays up until a reply or a failure hides it.
            txtHomeHint.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh passes true, which leaves the current content and hint as
                    // they are instead of showing the loading state.
                    getHomeContents(true);
                }
            });
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);

            // The first load is posted 300 ms later with clearCache false, so the progress bar and
            // hint are shown.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            getHomeContents(false);
                        }
                    });
                }
            }, 300);
        }

        ApplicationClass.getInstance().eventScreenView(context, "HOME_SCREEN");
        return view;
    }

    /**
     * Starts a load through the presenter. With clearCache false it first shows the progress bar
     * and hint; with true it leaves them alone, since the swipe indicator already shows progress.
     * The flag passes through unchanged and comes back in getContentsFailed.
     */
    public void getHomeContents(boolean clearCache) {
        if (!clearCache) {
            txtHomeHint.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        homePresenter.getHomeContents(clearCache);
    }

    @Override
    public void setHintText(String message) {
        txtHomeHint.setText(message);
    }

    @Override
    public void getContentsSuccess(String jsonResponse) {
        // Refresh and loading indicators are cleared before parsing, so they stay cleared even if
        // parsing throws.
        swipeRefreshLayout.setRefreshing(false);
        txtHomeHint.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);

            String errorMsg = "";
            // A non-empty "msg" is shown as a toast, but parsing still goes on into the layout
            // branch below.
            if (jsonObject.has("msg")) {
                errorMsg = jsonObject.getString("msg");
            }

            if (errorMsg.length() > 0) {
                utils.toastShort(errorMsg);
            }

            if (StaticValues.isMalaysiaVersion) {
                settingGPHomeContents(jsonObject);
            } else {
                settingTHHomeContents(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            txtHomeHint.setVisibility(View.VISIBLE);
            txtHomeHint.setText(((BaseActivity) context).getStaticString(R.string.key_ErrorMsg));
            // Runs in both layouts, not only the list one.
            recyclerView.hideShimmerAdapter();
        }
    }

    @Override
    public void getContentsFailed(boolean clearCache) {
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        recyclerView.hideShimmerAdapter();

        // After a refresh the content already on screen is kept, and the hint returns only when
        // the current layout has no items. A first load always shows the hint, whose text the
        // model sets after this call.
        if (clearCache) {
            txtHomeHint.setVisibility(View.GONE);
            if (StaticValues.isMalaysiaVersion) {
                if (homeRecyclerPOJOS.size() == 0) {
                    txtHomeHint.setVisibility(View.VISIBLE);
                }
            } else {
                if (homeViewPagerPOJOS.size() == 0) {
                    linearLayoutViewPagerCounts.setVisibility(View.GONE);
                    txtHomeHint.setVisibility(View.VISIBLE);
                }
            }
        } else {
            txtHomeHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the category list from a top-level "feed" array. Each element becomes one
     * HomeRecyclerPOJO, and the element's own nested "feed" array is passed to the constructor.
     */
    public void settingGPHomeContents(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.optJSONArray("feed");
            boolean result = jsonObject.optBoolean("result");

            // Needs "result" true and at least one element. Otherwise the old rows stay and the
            // no-data text is set, made visible only if the list is empty.
            if (result && jsonArray != null && jsonArray.length() > 0) {

                homeRecyclerPOJOS.clear();
                for (int loop = 0; loop < jsonArray.length(); loop++) {

                    // An element that is not an object gives null here; the exception from the
                    // next line is caught below, which ends the loop and shows the exception
                    // toast.
                    JSONObject jsonFirstObject = jsonArray.optJSONObject(loop);

                    int total_feed = jsonFirstObject.optInt("total_feed");
                    String cat_id = jsonFirstObject.optString("cat_id");
                    String title = jsonFirstObject.optString("title");
                    String more_url = jsonFirstObject.optString("url");
                    JSONArray feeds = jsonFirstObject.optJSONArray("feed");

                    homeRecyclerPOJOS.add(new HomeRecyclerPOJO(total_feed, cat_id, title, more_url, feeds));
                }

                recyclerAdapter.notifyDataSetChanged();
                recyclerView.hideShimmerAdapter();
            } else {
                setHintText(((BaseActivity) context).getStaticString(R.string.key_NoData));
                if (homeRecyclerPOJOS.size() == 0) {
                    txtHomeHint.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_ExceptionMsg));
        }
    }

    /**
     * Rebuilds the pager from a "feed" object that holds its own "feed" array. Unlike the list, an
     * empty array still passes this check and gives an empty pager.
     */
    public void settingTHHomeContents(JSONObject jsonObject) {
        try {
            JSONObject jsonObjectFeed = jsonObject.optJSONObject("feed");
            boolean result = jsonObject.optBoolean("result");

            if (result && jsonObjectFeed != null && jsonObjectFeed.optJSONArray("feed") != null) {
                // The counter strip is shown and emptied here, but this method adds no dots to it.
                linearLayoutViewPagerCounts.setVisibility(View.VISIBLE);
                linearLayoutViewPagerCounts.removeAllViews();
                homeViewPagerPOJOS.clear();

                JSONArray jsonArray = jsonObjectFeed.optJSONArray("feed");

                for (int loop = 0; loop < jsonArray.length(); loop++) {

                    JSONObject jsonFirstObject = jsonArray.optJSONObject(loop);

                    String img_url = jsonFirstObject.optString("img_url");
                    // Each item keeps its whole JSON object along with the image URL.
                    homeViewPagerPOJOS.add(new HomeViewPagerPOJO(img_url, jsonFirstObject));
                }

                // A new adapter, wrapped for endless paging, is set on each load, and the
                // indicator is then rebound to the pager.
                HomeViewPagerAdapter homeViewPagerAdapter = new HomeViewPagerAdapter(context, utils, homeViewPagerPOJOS);
                InfinitePagerAdapter adapter = new InfinitePagerAdapter(homeViewPagerAdapter);
                viewPager.setAdapter(adapter);

                circleIndicator.setViewPager(viewPager);
            } else {
                // Same no-data rule as the list: the hint is shown and the counter strip hidden
                // only if no pager items exist.
                setHintText(((BaseActivity) context).getStaticString(R.string.key_NoData));
                if (homeViewPagerPOJOS.size() == 0) {
                    linearLayoutViewPagerCounts.setVisibility(View.GONE);
                    txtHomeHint.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_ExceptionMsg));
        }
    }

    /**
     * Adds one clickable dot per page to linearLayoutViewPagerCounts and marks the first as
     * selected. A page listener keeps the marked dot in step with the pager. Each dot's tag holds
     * its index.
     */
    void setViewPagerIndicator(int size) {

        final TextView textViews[] = new TextView[size];
        for (int loop = 0; loop < textViews.length; loop++) {
            TextView textView = new TextView(context);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(30, 30);
            lp.setMargins(10, 3, 10, 3);

            textView.setPadding(5, 5, 5, 5);
            textView.setLayoutParams(lp);

            textView.setBackgroundResource(R.drawable.dot_unslted);
            textView.setTag(loop);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves by the gap between the clicked dot and the current item, counted from
                    // the real position. For example, real 1003, current 3 and clicked 1 give 1003
                    // + (1 - 3) = 1001.
                    int clickedPosition = Integer.valueOf(v.getTag().toString().trim());
                    int realCurrentItem = viewPager.getRealCurrentItem();
                    int currentItem = viewPager.getCurrentItem();
                    int changePosition = realCurrentItem + (clickedPosition - currentItem);

                    Log.e("VP_", "ClickedPosition   : " + clickedPosition);
                    Log.e("VP_", "RealCurrentItem   : " + realCurrentItem);
                    Log.e("VP_", "CurrentItem       : " + currentItem);
                    Log.e("VP_", "changePosition    : " + changePosition);

                    viewPager.setCurrentItem(changePosition);
                }
            });

            textViews[loop] = textView;
            linearLayoutViewPagerCounts.addView(textView);
        }
        if (textViews.length > 0) {
            textViews[0].setBackgroundResource(R.drawable.dot_slted);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses getCurrentItem rather than the position argument and compares it with dot
                // indices 0 to size - 1.
                int currentItem = viewPager.getCurrentItem();
                for (int i = 0; i < textViews.length; i++) {
                    if (i == currentItem) {
                        textViews[i].setBackgroundResource(R.drawable.dot_slted);
                        // Grows the selected dot from 80% to full size.
                        ScaleAnimation shrink = new ScaleAnimation(0.8f, 1f, 0.8f, 1f);
                        textViews[i].startAnimation(shrink);
                    } else {
                        textViews[i].setBackgroundResource(R.drawable.dot_unslted);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

}
