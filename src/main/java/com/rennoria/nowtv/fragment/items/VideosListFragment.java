/*
 * Shows a two-column grid of videos for one category, paging through a list URL passed as a
 * fragment argument. Requests go through VideosListPresenterImpl, which reports back through the
 * VideosListFragmentView callbacks. getVideosSuccess parses the response, and settingGridView
 * replaces or extends listPOJOs, the list the grid's adapter shares. Scrolling to the bottom asks
 * for the next page, pull-to-refresh reloads page one, and currentPage and loadMore together allow
 * only one scroll-triggered request at a time. The host must be a HomeActivity, whose back arrow,
 * menu icon and drawer are adjusted on every view creation.
 */
package com.rennoria.nowtv.fragment.items;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennoria.nowtv.ApplicationClass;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;
import com.rennoria.nowtv.activity.home.HomeActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.common.AppPreference;
import utils.common.Utils;
import utils.db_functions.LocalDB;
import utils.log_engine.LogReportingFunctions;

public class VideosListFragment extends Fragment implements VideosListFragmentView {
    /**
     * Kept across onCreateView calls. When it is already set, the same view is returned with its
     * list, scroll position and page counter, and nothing is fetched again.
     */
    private View view;
    String title = "", url = "";
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * This is the 1-based page last requested. Refresh resets it to 1, and a value of 1 tells
     * settingGridView to replace the list instead of appending to it.
     */
    public int currentPage = 1;
    /**
     * Gate for infinite scroll: it is cleared just before a page request and set again only by a
     * successful settingGridView. Repeated scroll events at the bottom therefore cannot fire
     * duplicate requests.
     */
    boolean loadMore = false;
    RecyclerView recyclerView;
    VideosRecyclerAdapter recyclerAdapter;
    /**
     * The adapter holds this same list, so changing it and then calling notifyDataSetChanged
     * updates the grid.
     */
    public ArrayList<VideosPOJO> listPOJOs = new ArrayList<>();
    ImageView imgScrollToTop;
    LinearLayout linearLayoutBottom;
    ProgressBar progressBar;
    Context context;
    Utils utils;
    AppPreference appPreference;
    LocalDB localDB;
    static FragmentManager fragmentManager;
    Bundle bundle;
    TextView txtTitle, txtHint, txtBottomHint;
    VideosListPresenter videosListPresenter;

    /**
     * The title and list URL travel as arguments so they survive fragment re-creation;
     * onCreateView reads them with empty-string defaults.
     */
    public static VideosListFragment getInstance(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        VideosListFragment videosListFragment = new VideosListFragment();
        videosListFragment.setArguments(bundle);
        return videosListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These steps run on every call, including when the cached view is reused, so coming back
        // to this screen still hides the loader, shows the back arrow and keeps the drawer locked.
        HomeActivity.Loading.dismiss();

        ((HomeActivity) getActivity()).imgLeftBack.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).imgLeftMenu.setVisibility(View.INVISIBLE);
        ((HomeActivity) getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        if (view == null) {
            view = inflater.inflate(R.layout.videos_list_fragment, container, false);
            context = getActivity();
            fragmentManager = getActivity().getSupportFragmentManager();
            utils = new Utils(context);
            appPreference = AppPreference.getAppPreferenceInstance(context);
            localDB = new LocalDB(context);
            videosListPresenter = new VideosListPresenterImpl(context, utils, this);

            LogReportingFunctions.PAGE_VIEW(context, appPreference.readRegId(), "VIDEOS_BY_CAT_PAGE");

            // Missing arguments leave title and url as empty strings.
            bundle = getArguments();
            if (bundle != null) {
                url = bundle.getString("url", "");
                title = bundle.getString("title", "");
            }

            swipeRefreshLayout = view.findViewById(R.id.swipeContainerList);
            recyclerView = view.findViewById(R.id.recyclerViewListVideos);
            linearLayoutBottom = view.findViewById(R.id.linearLayout_VideosList_Bottom);
            imgScrollToTop = view.findViewById(R.id.img_VideosList_scrollTop);
            txtTitle = view.findViewById(R.id.txt_VideosList_Name);
            txtHint = view.findViewById(R.id.txt_VideosList_Hint);
            txtBottomHint = view.findViewById(R.id.t_VideosList_Bottom);
            progressBar = view.findViewById(R.id.progressBar_VideosList_Hint);
            txtHint.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            linearLayoutBottom.setVisibility(View.GONE);
            txtTitle.setText(title);

            txtBottomHint.setText(((BaseActivity) context).getStaticString(R.string.key_Processing));

            final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerAdapter = new VideosRecyclerAdapter(context, utils, listPOJOs);
            recyclerView.setAdapter(recyclerAdapter);
            // Nested scrolling is turned off because the grid sits inside a NestedScrollView,
            // whose listener below drives the paging.
            recyclerView.setNestedScrollingEnabled(false);

            NestedScrollView nestedScrollView = view.findViewById(R.id.nestedScrollView_VideosList);
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Bottom detection: the last child's height minus the viewport height is the
                    // largest possible scrollY. For a 3000-pixel child in a 1000-pixel viewport,
                    // reaching 2000 while moving down counts as the bottom.
                    if (v.getChildAt(v.getChildCount() - 1) != null) {
                        if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                                scrollY > oldScrollY) {
                            // GridLayoutManager extends LinearLayoutManager, so this cast holds
                            // for the manager set above.
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int visibleItemCount = linearLayoutManager.getChildCount();
                            int totalItemCount = linearLayoutManager.getItemCount();
                            int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                            // Checked only when the bottom is reached: the scroll-to-top button
                            // shows once the first visible item is at index 2 or later.
                            if (pastVisiblesItems >= 2) {
                                imgScrollToTop.setVisibility(View.VISIBLE);
                            } else {
                                imgScrollToTop.setVisibility(View.INVISIBLE);
                            }
                            if (loadMore) {
                                // The next page is requested only when the visible items reach the
                                // end of the adapter's items.
                                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                    loadMore = false;
                                    currentPage++;
                                    linearLayoutBottom.setVisibility(View.VISIBLE);
                                    getVideosByCat(currentPage, false);
                                }
                            }
                        }
                    }
                }
            });

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh passes isScrolled as true, so the centred hint and progress bar stay
                    // hidden and the swipe spinner shows progress instead.
                    currentPage = 1;
                    getVideosByCat(currentPage, true);
                }
            });
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);

            imgScrollToTop.setVisibility(View.INVISIBLE);
            imgScrollToTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recyclerView.smoothScrollToPosition(0);
                }
            });

            /**
             * Call API for videos list
             */

            if (recyclerView.getAdapter().getItemCount() == 0) {
                // Fetches only while the list is empty, so items already in listPOJOs are kept
                // instead of being loaded again.
                getVideosByCat(currentPage, false);
            }
        }
        ApplicationClass.getInstance().eventScreenView(context, "VIDEOS_LIST_SCREEN");
        return view;
    }


    public void getVideosByCat(int page, boolean isScrolled) {
        // The centred hint and progress bar appear only for a first-page load that is not a
        // refresh; later pages use the bottom bar and a refresh uses its spinner.
        if (!isScrolled && page == 1) {
            txtHint.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        videosListPresenter.getVideosByCat(url, page, isScrolled);
    }

    @Override
    public void setHintText(String message) {
        txtHint.setText(message);
    }

    @Override
    public void getVideosSuccess(String response) {
        // Every loading indicator is hidden first, whichever path started the request.
        swipeRefreshLayout.setRefreshing(false);
        linearLayoutBottom.setVisibility(View.GONE);
        txtHint.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        try {
            JSONObject jsonObject = new JSONObject(response);
            String msg = "";
            // A non-empty msg from the server is shown as a toast before the feeds are read.
            if (jsonObject.has("msg"))
                msg = jsonObject.getString("msg");
            if (msg.length() > 0)
                utils.toastShort(msg);
            settingGridView(jsonObject);
        } catch (Exception e) {
            // A response that is not valid JSON leaves the generic error hint in place of the
            // grid.
            e.printStackTrace();
            linearLayoutBottom.setVisibility(View.GONE);
            txtHint.setVisibility(View.VISIBLE);
            txtHint.setText(((BaseActivity) context).getStaticString(R.string.key_ErrorMsg));
        }
    }

    @Override
    public void getVideosFailed(boolean isScrolled) {
        swipeRefreshLayout.setRefreshing(false);
        linearLayoutBottom.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // After a refresh the hint is hidden; otherwise it stays visible with whatever text
        // setHintText last set. loadMore is not restored here, so scrolling asks for no further
        // pages until a later load succeeds.
        if (isScrolled)
            txtHint.setVisibility(View.GONE);
        else
            txtHint.setVisibility(View.VISIBLE);
    }

    public void settingGridView(JSONObject jsonObject) {
        try {
            // Page 1 replaces the list; any later page appends to it.
            if (currentPage == 1)
                listPOJOs.clear();

            JSONArray jsonArray = jsonObject.getJSONArray("feeds");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject feedsObj = jsonArray.getJSONObject(i);
                int type = feedsObj.optInt("type");
                int contentType = feedsObj.optInt("content_type");
                // Type 2 entries take their image from ads_img_url, which must be present because
                // getString throws otherwise, and get an empty details URL. All other types use
                // img_url and url, which default to empty strings.
                if (type == 2) {
                    String adsImgUrl = feedsObj.getString("ads_img_url");
                    VideosPOJO videosPOJO = new VideosPOJO(type, contentType, adsImgUrl, "", feedsObj);
                    listPOJOs.add(videosPOJO);
                } else {
                    String imgUrl = feedsObj.optString("img_url");
                    String detailsUrl = feedsObj.optString("url");
                    VideosPOJO videosPOJO = new VideosPOJO(type, contentType, imgUrl, detailsUrl, feedsObj);
                    listPOJOs.add(videosPOJO);
                }
            }

            if (currentPage == 1) {
                recyclerAdapter.notifyDataSetChanged();
                // Only an empty first page shows the no-data hint; an empty later page leaves the
                // grid as it was.
                if (recyclerAdapter.getItemCount() == 0) {
                    txtHint.setText(((BaseActivity) context).getStaticString(R.string.key_NoData));
                    txtHint.setVisibility(View.VISIBLE);
                }
            } else
                recyclerAdapter.notifyDataSetChanged();

            // Paging continues until the loaded page equals total_pages: with total_pages of 3,
            // loading page 3 clears loadMore. If total_pages is absent, optInt gives 0, which no
            // page from 1 upward matches, so loadMore stays true.
            loadMore = currentPage != jsonObject.optInt("total_pages");
        } catch (Exception e) {
            e.printStackTrace();
            // The list may have been cleared or partly appended before the failure.
            recyclerAdapter.notifyDataSetChanged();
            utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_ExceptionMsg));
        }
    }
}
