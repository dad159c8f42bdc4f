/*
 * Feeds a ViewPager of full-size banners, one page per HomeViewPagerPOJO. Each page is inflated on
 * demand and shows the banner image with a placeholder. When tapped, it asks the hosting
 * HomeActivity's homeModel for the video details of the banner's JSON entry, then opens a
 * DetailsFragment built from the response. The context must be a HomeActivity because the
 * constructor casts it.
 */
package com.rennoria.nowtv.fragment.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;
import com.rennoria.nowtv.activity.home.HomeActivity;
import com.rennoria.nowtv.activity.home.HomeModel;
import com.rennoria.nowtv.fragment.details.DetailsFragment;

import java.util.ArrayList;

import org.json.JSONObject;

import utils.common.Utils;
import utils.helper_classes.SingleClickListener;

class HomeViewPagerAdapter extends PagerAdapter {

    private Context context;
    private Utils utils;
    private ArrayList<HomeViewPagerPOJO> pojos;
    private HomeActivity homeActivity;

    HomeViewPagerAdapter(Context context, Utils utils, ArrayList<HomeViewPagerPOJO> pojos) {
        this.context = context;
        this.utils = utils;
        this.pojos = pojos;
        // Cast once so the click handler can reach homeModel and the fragment manager.
        this.homeActivity = (HomeActivity) context;
    }

    @Override
    public int getCount() {
        return pojos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_fragment_th_custom, container, false);
        HomeViewPagerPOJO pojo = pojos.get(position);
        ImageView imageView = view.findViewById(R.id.img_HomeFrag_FullIcon);
        // Replacing the layout params makes the image fill the page whatever size the inflated
        // layout gave it.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        String imgUrl = pojo.getImgUrl();
        utils.aQueryWithPlaceHolder(imageView, imgUrl, R.drawable.placeholder_banner);
        // The banner's JSON entry travels as the tag and is re-parsed from its string form on tap.
        imageView.setTag(pojo.getJsonObject());
        imageView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onClicked(View view) {
                try {
                    JSONObject jsonObject = new JSONObject(view.getTag().toString().trim());
                    // An absent cat_id or channel_id defaults to "0"; an absent url gives an empty
                    // string.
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
                    // A failure, including a null tag, is logged and shown as a short toast
                    // instead of opening details.
                    e.printStackTrace();
                    utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_ExceptionMsg));
                }
            }
        });

        // The page has to be added to the container here; the returned view is the key that
        // isViewFromObject later compares against.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view object itself, so an identity check is enough.
        return view == object;
    }
}
