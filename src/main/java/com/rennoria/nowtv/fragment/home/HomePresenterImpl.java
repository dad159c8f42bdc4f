/*
 * Relays between HomeFragmentView and a HomeModelImpl that it creates with itself as the callback
 * target. Load requests go down to the model unchanged, and the model's results come back here to
 * be forwarded to the view. Each forward is skipped when the view is null, so a late reply is then
 * dropped.
 */
package com.rennoria.nowtv.fragment.home;

import android.content.Context;

import utils.common.Utils;

public class HomePresenterImpl implements HomePresenter {
    private HomeModel homeModel;
    private HomeFragmentView homeFragmentView;

    /**
     * Each presenter builds and owns exactly one model.
     */
    HomePresenterImpl(Context context, Utils utils, HomeFragmentView homeFragmentView) {
        this.homeFragmentView = homeFragmentView;
        homeModel = new HomeModelImpl(context, utils, this);
    }

    @Override
    public void getHomeContents(boolean clearCache) {
        homeModel.getContents(clearCache);
    }

    @Override
    public void setHintText(String message) {
        if (homeFragmentView != null) {
            homeFragmentView.setHintText(message);
        }
    }

    @Override
    public void getContentsSuccess(String jsonResponse) {
        if (homeFragmentView != null) {
            homeFragmentView.getContentsSuccess(jsonResponse);
        }
    }

    @Override
    public void getContentsFailed(boolean clearCache) {
        if (homeFragmentView != null) {
            homeFragmentView.getContentsFailed(clearCache);
        }
    }
}
