/*
 * Binds each YouMayLikePOJO to an image tile and routes taps by the entry's type. Type 1 entries
 * ask homeActivity.homeModel for video details and, on success, switch to a DetailsFragment built
 * from the returned JSON. Type 2 entries go to BannerActions, and other types ignore taps. The
 * list is the fragment's own ArrayList and is read on every bind.
 */
package com.rennoria.nowtv.fragment.details.like;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;
import com.rennoria.nowtv.activity.home.HomeActivity;
import com.rennoria.nowtv.activity.home.HomeModel;
import com.rennoria.nowtv.fragment.details.DetailsFragment;

import java.util.ArrayList;

import org.json.JSONObject;

import utils.common.Utils;
import utils.helper_classes.BannerActions;

class YouMayLikeRecyclerAdapter extends RecyclerView.Adapter<YouMayLikeRecyclerAdapter.MyViewHolder> {
    private Utils utils;
    /**
     * Same list object as YouMayLikeFragment.listPOJOs; this adapter only reads it.
     */
    private ArrayList<YouMayLikePOJO> listPOJOs;
    private HomeActivity homeActivity;
    private Context context;

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.img_VideosList_Icon);
        }
    }

    YouMayLikeRecyclerAdapter(Context context, Utils utils, ArrayList<YouMayLikePOJO> listPOJOs) {
        this.context = context;
        this.listPOJOs = listPOJOs;
        this.utils = utils;
        // The host activity must be a HomeActivity, or this cast throws when the adapter is built.
        // Its homeModel serves the detail requests.
        homeActivity = (HomeActivity) context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videos_list_custom , parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        YouMayLikePOJO pojo = listPOJOs.get(position);
        // Tile height is a quarter of utils.getWidth(), with the image filling the row's width.
        // For example, a width of 1080 gives a height of 270.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                utils.getWidth() / 4);
        holder.imageView.setLayoutParams(params);
        utils.aQueryWithPlaceHolder(holder.imageView, pojo.getImgUrl(), R.drawable.placeholder_banner);
        // The entry rides on the view as its tag, so the click listener reads the entry bound to
        // the clicked view rather than one captured here.
        holder.imageView.setTag(pojo);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YouMayLikePOJO tag = (YouMayLikePOJO) view.getTag();
                if (tag.getType() == 1){
                    try {
                        JSONObject jsonObject = tag.getJsonObject();
                        // Missing cat_id or channel_id fall back to "0". A missing url becomes an
                        // empty string and is passed on as is.
                        String catId = jsonObject.optString("cat_id", "0");
                        String channelId = jsonObject.optString("channel_id", "0");
                        String url = jsonObject.optString("url");
                        // The fragment switch happens only inside success; no other outcome is
                        // handled here.
                        homeActivity.homeModel.getVideoDetails(url, catId, channelId, new HomeModel.VideoDetailsListener() {
                            @Override
                            public void success(String strJson) {
                                HomeActivity.changingFragment(homeActivity.getSupportFragmentManager(), DetailsFragment.getInstance(strJson));
                            }
                        });
                    } catch (Exception e){
                        e.printStackTrace();
                        utils.toastShort(((BaseActivity)context).getStaticString(R.string.key_ExceptionMsg));
                    }
                } else if (tag.getType() == 2){
                    BannerActions.bannerClickActions(context, utils, tag.getJsonObject());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listPOJOs.size();
    }
}
