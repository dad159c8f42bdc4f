/*
 * Binds each WhatsNextPOJO to a card showing title, program time, duration and image, sized from
 * utils.getWidth(), and routes taps on the main layout by type. Type 1 entries with a non-empty
 * url request video details through homeActivity.homeModel and open a DetailsFragment with the
 * result. Type 2 banners hide the text parts and go to BannerActions. The list is shared with
 * WhatsNextFragment and only read here.
 */
package com.rennoria.nowtv.fragment.details.next;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;
import com.rennoria.nowtv.activity.home.HomeActivity;
import com.rennoria.nowtv.activity.home.HomeModel;
import com.rennoria.nowtv.fragment.details.DetailsFragment;

import java.util.ArrayList;

import org.json.JSONObject;

import utils.common.Utils;
import utils.helper_classes.BannerActions;

class WhatsNextRecyclerAdapter extends RecyclerView.Adapter<WhatsNextRecyclerAdapter.MyViewHolder> {
    private Context context;
    private Utils utils;
    /**
     * Same object as WhatsNextFragment.listPOJOs.
     */
    private ArrayList<WhatsNextPOJO> pojos;
    private HomeActivity homeActivity;

    /**
     * Looks up the row's views once per holder. linearLayoutMain receives clicks, and
     * linearLayoutContent is hidden for banners.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        LinearLayout linearLayoutMain, linearLayoutContent;
        CardView cardView;
        TextView txtTitle, txtProgramTime, txtDuration;
        ImageView imgLogo;

        MyViewHolder(View view) {
            super(view);
            linearLayoutMain = view.findViewById(R.id.linearLayout_WhatsNext_Main);
            linearLayoutContent = view.findViewById(R.id.linearLayout_WhatsNext_Content);
            cardView = view.findViewById(R.id.cardView_WhatsNext);
            txtTitle = view.findViewById(R.id.txt_WhatsNext_Name);
            txtProgramTime = view.findViewById(R.id.txt_WhatsNext_ProgramTime);
            txtDuration = view.findViewById(R.id.txt_WhatsNext_Duration);
            imgLogo = view.findViewById(R.id.img_WhatsNext_Logo);
        }
    }

    WhatsNextRecyclerAdapter(Context context, Utils utils, ArrayList<WhatsNextPOJO> pojos) {
        this.context = context;
        this.utils = utils;
        this.pojos = pojos;
        // Requires a HomeActivity host; any other activity makes this cast throw during
        // construction.
        homeActivity = (HomeActivity) context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.whats_next_custom, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        WhatsNextPOJO pojo = pojos.get(position);
        holder.txtTitle.setText(pojo.getTitle());
        holder.txtProgramTime.setText(pojo.getProgramTime());
        holder.txtDuration.setText(pojo.getDuration());
        // Card height is the quarter width plus a quarter of that, in integer steps. A width of
        // 1080 gives 270, then 270 + 67 = 337.
        int cardWidth = utils.getWidth() / 4;
        int cardHeight = cardWidth + (cardWidth/4);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cardHeight);
        holder.cardView.setLayoutParams(params);
        utils.aQueryWithPlaceHolder(holder.imgLogo, pojo.getImgUrl(), R.drawable.placeholder_banner);
        // Visibility is set in both branches because holders are recycled. A holder last used for
        // a banner would otherwise keep its text rows hidden when bound to a normal entry.
        if (pojo.getType() == 2){
            holder.linearLayoutContent.setVisibility(View.GONE);
            holder.txtProgramTime.setVisibility(View.GONE);
            holder.txtDuration.setVisibility(View.GONE);
        } else {
            holder.linearLayoutContent.setVisibility(View.VISIBLE);
            holder.txtProgramTime.setVisibility(View.VISIBLE);
            holder.txtDuration.setVisibility(View.VISIBLE);
        }
        // The tag carries the entry, so the listener reads whichever entry was most recently bound
        // to this recycled holder.
        holder.linearLayoutMain.setTag(pojo);
        holder.linearLayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WhatsNextPOJO tag = (WhatsNextPOJO) view.getTag();
                if (tag.getType() == 1){
                    try {
                        JSONObject jsonObject = tag.getJsonObject();
                        // cat_id and channel_id default to "0" when absent.
                        String catId = jsonObject.optString("cat_id", "0");
                        String channelId = jsonObject.optString("channel_id", "0");
                        String url = jsonObject.optString("url");
                        // An empty url skips the request, so tapping such an entry does nothing
                        // visible.
                        if (url.length() > 0) {
                            homeActivity.homeModel.getVideoDetails(url, catId, channelId, new HomeModel.VideoDetailsListener() {
                                @Override
                                public void success(String strJson) {
                                    HomeActivity.changingFragment(homeActivity.getSupportFragmentManager(), DetailsFragment.getInstance(strJson));
                                }
                            });
                        }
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
        return pojos.size();
    }
}
