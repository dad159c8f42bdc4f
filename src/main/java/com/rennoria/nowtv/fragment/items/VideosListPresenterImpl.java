/*
 * Forwards each load request to its model and each model callback to the fragment view. Callbacks
 * are dropped when there is no view.
 */
package com.rennoria.nowtv.fragment.items;

import android.content.Context;

import utils.common.Utils;

/**
 * Creates its own VideosListModelImpl and passes itself as the model's callback.
 */
public class VideosListPresenterImpl implements VideosListPresenter {
    private VideosListModel videosListModel;
    private VideosListFragmentView videosListFragmentView;

    VideosListPresenterImpl(Context context, Utils utils, VideosListFragmentView videosListFragmentView) {
        // Assigned before the model is built. No callback can arrive earlier in any case, since a
        // request starts only from getVideosByCat.
        this.videosListFragmentView = videosListFragmentView;
        videosListModel = new VideosListModelImpl(context, utils, this);
    }

    @Override
    public void getVideosByCat(String url, int currentPage, boolean isScrolled) {
        videosListModel.getVideosByCategory(url, currentPage, isScrolled);
    }

    @Override
    public void setHintText(String message) {
        // A null view turns every callback into a no-op instead of a NullPointerException.
        if (videosListFragmentView != null) {
            videosListFragmentView.setHintText(message);
        }
    }

    @Override
    public void getVideosSuccess(String response) {
        if (videosListFragmentView != null) {
            videosListFragmentView.getVideosSuccess(response);
        }
    }

    @Override
    public void getVideosFailed(boolean isScrolled) {
        if (videosListFragmentView != null) {
            videosListFragmentView.getVideosFailed(isScrolled);
        }
    }
}
