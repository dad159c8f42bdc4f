/*
 * Binds each home-screen section (a HomeRecyclerPOJO) to a row. Each row has a title, a View All
 * link, left and right arrows, and a horizontal strip of thumbnails built from the section's JSON
 * image array. Tapping a thumbnail sends its url, cat_id and channel_id to the hosting
 * HomeActivity's homeModel; on success it opens a DetailsFragment built from the response. Tapping
 * the title or View All opens a VideosListFragment for the section, but only when it has more than
 * five feeds, and logs the click. The context passed in must be a HomeActivity, since it is cast
 * in the constructor and again on clicks.
 */
package com.rennoria.nowtv.fragment.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennoria.nowtv.ApplicationClass;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;
import com.rennoria.nowtv.activity.home.HomeActivity;
import com.rennoria.nowtv.activity.home.HomeModel;
import com.rennoria.nowtv.fragment.details.DetailsFragment;
import com.rennoria.nowtv.fragment.items.VideosListFragment;

import java.util.ArrayList;

import org.json.JSONObject;

import utils.common.AppPreference;
import utils.common.Utils;
import utils.helper_classes.SingleClickListener;
import utils.log_engine.LogReportingFunctions;

/**
 * Each row owns its thumbnails: they are inflated again on every bind instead of being recycled
 * through a nested adapter.
 */
class HomeRecyclerAdapter extends RecyclerView.Adapter<HomeRecyclerAdapter.MyViewHolder> {
    private Context context;
    private Utils utils;
    private ArrayList<HomeRecyclerPOJO> pojos;
    /**
     * This is the same object as context, cast once so click handlers can reach homeModel and the
     * fragment manager; a context that is not a HomeActivity makes the constructor throw
     * ClassCastException.
     */
    private HomeActivity homeActivity;

    HomeRecyclerAdapter(Context context, Utils utils, ArrayList<HomeRecyclerPOJO> pojos) {
        this.context = context;
        this.utils = utils;
        this.pojos = pojos;
        this.homeActivity = (HomeActivity) context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_fragment_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final HomeRecyclerPOJO pojo = pojos.get(position);
        holder.txtTitle.setText(pojo.getTitle());
        holder.txtViewAll.setText(((BaseActivity) context).getStaticString(R.string.key_ViewAll));
        // The section is stored as the tag on both text views so the shared getVideosList handler
        // can get it back from whichever one was clicked.
        holder.txtTitle.setTag(pojo);
        holder.txtViewAll.setTag(pojo);

        // INVISIBLE keeps the link's space in the row. getVideosList uses the same five-feed
        // threshold, so at five or fewer feeds tapping the title does nothing either.
        if (pojo.getTotalFeeds() <= 5)
            holder.txtViewAll.setVisibility(View.INVISIBLE);
        else
            holder.txtViewAll.setVisibility(View.VISIBLE);
        // Arrows appear only with three or more thumbnails; a null array is treated like an empty
        // one.
        if (pojo.getJsonArrayImages() == null || pojo.getJsonArrayImages().length() <= 2) {
            holder.imgArwLeft.setVisibility(View.INVISIBLE);
            holder.imgArwRight.setVisibility(View.INVISIBLE);
        } else {
            holder.imgArwLeft.setVisibility(View.VISIBLE);
            holder.imgArwRight.setVisibility(View.VISIBLE);
        }
        // Thumbnail size follows the screen width. For a width of 1080 and a thumb size of 200,
        // each image is (1080 - 100) / 2 = 490 wide and 1080 / 4 = 270 high. The same width is the
        // step the arrows scroll by.
        final int width = (utils.getWidth() - (utils.getThumbImageSize() / 2)) / 2;
        final int height = (utils.getWidth() / 4);
        // Holders are recycled, so the previous section's thumbnails must be cleared here or they
        // would pile up in the strip.
        holder.linearLayoutImages.removeAllViews();

        // The null check sits in the loop condition, so a section without images simply leaves the
        // strip empty.
        for (int i = 0; pojo.getJsonArrayImages() != null && i < pojo.getJsonArrayImages().length(); i++) {
            try {
                JSONObject jsonObject = pojo.getJsonArrayImages().getJSONObject(i);
                String imgUrl = jsonObject.optString("img_url");
                View view = LayoutInflater.from(context).inflate(R.layout.home_fragment_custom, holder.linearLayoutImages, false);
                ImageView imgIcon = view.findViewById(R.id.img_HomeFrag_Icon);
                // The entry's JSON travels as the tag, and the click handler re-parses its string
                // form rather than capturing the loop variable.
                imgIcon.setTag(jsonObject);
                imgIcon.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                utils.aQueryWithPlaceHolder(imgIcon, imgUrl, R.drawable.placeholder_banner);

                imgIcon.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onClicked(View view) {
                        try {
                            JSONObject jsonObject = new JSONObject(view.getTag().toString().trim());
                            // A missing cat_id or channel_id falls back to "0"; a missing url
                            // becomes an empty string.
                            final String catId = jsonObject.optString("cat_id", "0");
                            final String channelId = jsonObject.optString("channel_id", "0");
                            String url = jsonObject.optString("url");
                            homeActivity.homeModel.getVideoDetails(url, catId, channelId, new HomeModel.VideoDetailsListener() {
                                @Override
                                public void success(String response) {
                                    HomeActivity.changingFragment(homeActivity.getSupportFragmentManager(), DetailsFragment.getInstance(response));
                                }
                            });
                        } catch (Exception e) {
                            // Any failure here, including a null tag, is logged and reported with
                            // a short toast, and no fragment change happens.
                            e.printStackTrace();
                            utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_ExceptionMsg));
                        }
                    }
                });
                holder.linearLayoutImages.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVideosList(view);
            }
        });

        holder.txtViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVideosList(view);
            }
        });

        holder.imgArwLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the strip by one thumbnail width from the current offset and keeps the
                // vertical offset unchanged.
                int x = holder.horizontalScrollView.getScrollX();
                int y = holder.horizontalScrollView.getScrollY();
                holder.horizontalScrollView.scrollTo(x - width, y);
            }
        });

        holder.imgArwRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int x = holder.horizontalScrollView.getScrollX();
                int y = holder.horizontalScrollView.getScrollY();
                holder.horizontalScrollView.scrollTo(x + width, y);
            }
        });
    }

    /**
     * Gets the section back from the clicked view's tag, so it relies on the tags set in
     * onBindViewHolder. With more than five feeds it opens the full list for the section's details
     * URL. It then logs a click named from the category id plus _VIEW_ALL, and a VIEW_ALL event.
     */
    private void getVideosList(View view) {
        final HomeRecyclerPOJO pojo = (HomeRecyclerPOJO) view.getTag();
        final String title = pojo.getTitle();
        final String url = pojo.getDetailsUrl();
        if (pojo.getTotalFeeds() > 5) {
            HomeActivity.changingFragment(((HomeActivity) context).getSupportFragmentManager(), VideosListFragment.getInstance(title, url));

            LogReportingFunctions.BUTTON_CLICK_ACTION(context, AppPreference.getAppPreferenceInstance(context).readRegId(), pojo.getCatId() + "_VIEW_ALL");
            ApplicationClass.getInstance().eventClickAction("VIEW_ALL");
        }
    }

    @Override
    public int getItemCount() {
        return pojos.size();
    }

    /**
     * Looks up the row's views once at creation so that every bind reuses them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtViewAll;
        ImageView imgArwLeft, imgArwRight;
        LinearLayout linearLayoutImages;
        HorizontalScrollView horizontalScrollView;

        MyViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_HomeFrag_Title);
            txtViewAll = itemView.findViewById(R.id.txt_HomeFrag_ViewAll);
            imgArwLeft = itemView.findViewById(R.id.img_HomeFrag_leftArw);
            imgArwRight = itemView.findViewById(R.id.img_HomeFrag_rightArw);
            linearLayoutImages = itemView.findViewById(R.id.linearLayout_HomeFrag_Images);
            horizontalScrollView = itemView.findViewById(R.id.horizontalScrollView_HomeFrag_Images);
        }
    }
}
