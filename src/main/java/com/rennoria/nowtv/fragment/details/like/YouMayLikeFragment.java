/*
 * Shows a two-column, non-scrolling grid of suggested items parsed from a JSON array passed in the
 * fragment arguments. getInstance stores the array as text. onCreateView builds the grid once and
 * hands listPOJOs to a YouMayLikeRecyclerAdapter. settingGridView then parses the text into that
 * same list and calls notifyDataSetChanged. Because the view is cached, parsing and the page-view
 * log run once per instance.
 */
package com.rennoria.nowtv.fragment.details.like;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.common.AppPreference;
import utils.common.Utils;
import utils.log_engine.LogReportingFunctions;

public class YouMayLikeFragment extends Fragment {

    Context context;
    Utils utils;
    AppPreference appPreference;
    String strData;
    Bundle bundle;
    View view;
    RecyclerView recyclerView;
    TextView txtHint;
    YouMayLikeRecyclerAdapter recyclerAdapter;
    /**
     * Shared by reference with the adapter, so entries appended here show up once
     * notifyDataSetChanged runs.
     */
    public ArrayList<YouMayLikePOJO> listPOJOs = new ArrayList<>();

    public static YouMayLikeFragment getInstance(JSONArray arrays){
        Bundle bundle = new Bundle();
        bundle.putString("data", arrays.toString());
        YouMayLikeFragment fragment = new YouMayLikeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view untouched, which keeps settingGridView from appending
        // the same items a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.you_may_like_fragment, container, false);

            context = getActivity();
            utils = new Utils(context);
            appPreference = AppPreference.getAppPreferenceInstance(context);
            LogReportingFunctions.PAGE_VIEW(context, appPreference.readRegId(), "YOU_MAY_LIKE");

            bundle = getArguments();
            // With no data argument strData stays null, the JSONArray constructor in
            // settingGridView throws, and the catch shows the error toast.
            if (bundle != null && bundle.containsKey("data")){
                strData = bundle.getString("data");
            }

            recyclerView = view.findViewById(R.id.recyclerViewYouMayLike);
            txtHint = view.findViewById(R.id.txt_YouMayLike_Hint);
            txtHint.setVisibility(View.GONE);
            txtHint.setText(((BaseActivity)context).getStaticString(R.string.key_NoData));

            // The grid never scrolls vertically by itself, and nested scrolling is disabled below
            // as well.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerView.setLayoutManager(layoutManager);

            recyclerAdapter = new YouMayLikeRecyclerAdapter(context, utils, listPOJOs);
            recyclerView.setAdapter(recyclerAdapter);
            recyclerView.setNestedScrollingEnabled(false);

            settingGridView();
        }
        return view;
    }

    void settingGridView() {
        try {
            JSONArray jsonArray = new JSONArray(strData);
            for (int a = 0; a < jsonArray.length(); a++) {
                JSONObject obj = jsonArray.getJSONObject(a);
                int type = obj.optInt("type");
                int contentType = obj.optInt("content_type");
                // Type 2 marks a banner whose image comes from ads_img_url and whose url is empty.
                // Other types take img_url and url, which optString turns into empty strings when
                // absent.
                if (type == 2) {
                    // getString throws when ads_img_url is missing. That ends the loop, skips the
                    // notify and hint steps below, and shows the error toast.
                    String imgAds = obj.getString("ads_img_url");
                    YouMayLikePOJO pojo = new YouMayLikePOJO(type, contentType, imgAds, "", obj);
                    listPOJOs.add(pojo);
                } else {
                    String imgUrl = obj.optString("img_url");
                    String url = obj.optString("url");
                    YouMayLikePOJO pojo = new YouMayLikePOJO(type, contentType, imgUrl, url, obj);
                    listPOJOs.add(pojo);
                }
            }
            recyclerAdapter.notifyDataSetChanged();
            // An empty array such as [] leaves the count at 0 and shows the no-data hint.
            if (recyclerAdapter.getItemCount() == 0){
                txtHint.setVisibility(View.VISIBLE);
            } else {
                txtHint.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            utils.toastShort(((BaseActivity)context).getStaticString(R.string.key_ExceptionMsg));
        }
    }
}
