/*
 * Shows a vertical, non-scrolling list of items with title, program time and duration, parsed from
 * a JSON array in the fragment arguments. getInstance stores the array as text. onCreateView
 * builds the list once and hands listPOJOs to a WhatsNextRecyclerAdapter. settingListView then
 * parses the text into that same list and calls notifyDataSetChanged. Since the view is cached,
 * parsing and the WHATS_NEXT page-view log happen once per instance.
 */
package com.rennoria.nowtv.fragment.details.next;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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

public class WhatsNextFragment extends Fragment {

    Context context;
    Utils utils;
    AppPreference appPreference;
    String strData;
    Bundle bundle;
    View view;
    RecyclerView recyclerView;
    TextView txtHint;
    WhatsNextRecyclerAdapter recyclerAdapter;
    /**
     * Passed by reference to the adapter, so appends here become visible once notifyDataSetChanged
     * runs.
     */
    public ArrayList<WhatsNextPOJO> listPOJOs = new ArrayList<>();

    /**
     * A Bundle cannot hold a JSONArray, so its JSON text is stored under "data" and parsed again
     * in settingListView.
     */
    public static WhatsNextFragment getInstance(JSONArray arrays){
        Bundle bundle = new Bundle();
        bundle.putString("data", arrays.toString());
        WhatsNextFragment fragment = new WhatsNextFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view untouched, so the list is not filled a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.whats_next_fragment, container, false);

            context = getActivity();
            utils = new Utils(context);
            appPreference = AppPreference.getAppPreferenceInstance(context);
            LogReportingFunctions.PAGE_VIEW(context, appPreference.readRegId(), "WHATS_NEXT");

            bundle = getArguments();
            // Without a data argument strData stays null. The JSONArray constructor then throws,
            // and the catch shows the error toast.
            if (bundle != null && bundle.containsKey("data")){
                strData = bundle.getString("data");
            }

            recyclerView = view.findViewById(R.id.recyclerViewWhatsNext);
            txtHint = view.findViewById(R.id.txt_WhatsNext_Hint);
            txtHint.setVisibility(View.GONE);
            txtHint.setText(((BaseActivity)context).getStaticString(R.string.key_NoData));

            LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerView.setLayoutManager(layoutManager);

            recyclerAdapter = new WhatsNextRecyclerAdapter(context, utils, listPOJOs);
            recyclerView.setAdapter(recyclerAdapter);
            recyclerView.setNestedScrollingEnabled(false);

            settingListView();
        }
        return view;
    }

    void settingListView() {
        try {
            JSONArray jsonArray = new JSONArray(strData);
            for (int a = 0; a < jsonArray.length(); a++) {
                JSONObject obj = jsonArray.getJSONObject(a);
                int type = obj.optInt("type");
                int contentType = obj.optInt("content_type");
                // Banner entries (type 2) keep only the ads_img_url image, with empty title, time,
                // duration and url. The adapter hides the text rows for them.
                if (type == 2) {
                    // A missing ads_img_url throws here, so later entries are not read and the
                    // notify and hint steps are skipped.
                    String imgAds = obj.getString("ads_img_url");
                    WhatsNextPOJO pojo = new WhatsNextPOJO(type, contentType, "", "", "", imgAds, "", obj);
                    listPOJOs.add(pojo);
                } else {
                    // optString yields an empty string for any absent field, so a sparse entry
                    // still produces a row.
                    String title = obj.optString("title");
                    String programTime = obj.optString("program_time");
                    String duration = obj.optString("duration");
                    String imgUrl = obj.optString("img_url");
                    String url = obj.optString("url");
                    WhatsNextPOJO pojo = new WhatsNextPOJO(type, contentType, title, programTime, duration, imgUrl, url, obj);
                    listPOJOs.add(pojo);
                }
            }
            recyclerAdapter.notifyDataSetChanged();
            // Only an empty array, such as [], leaves no items and shows the no-data hint.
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
