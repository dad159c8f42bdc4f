/*
 * Inflates R.layout.fragment_ in onCreateView, caches the host activity as context along with its
 * fragment manager, a Utils and the AppPreference instance, then dismisses HomeActivity's loading
 * indicator. It then sets strHeading from the "page_Heading" argument, or from the app-name string
 * when that argument is absent.
 */
package com.rennoria.nowtv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;
import com.rennoria.nowtv.activity.home.HomeActivity;

import utils.common.AppPreference;
import utils.common.Utils;

/**
 * Fragment that inflates R.layout.fragment_ and picks a page heading. strHeading is static, so
 * every instance overwrites the value of the one created before it.
 */
public class _Fragment extends Fragment {

    View view;
    Context context;
    FragmentManager fragmentManager;
    _Fragment thisFragment;
    static String strHeading;
    Bundle bundle;

    Utils utils;
    AppPreference sharedPreference;

    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_, container, false);
        context = getActivity();
        fragmentManager = getActivity().getSupportFragmentManager();
        utils = new Utils(context);
        sharedPreference = AppPreference.getAppPreferenceInstance(context);
        thisFragment = this;

        // Runs on every view creation, so the loading indicator is dismissed each time this view
        // is built.
        HomeActivity.Loading.dismiss();


        bundle = getArguments();
        // Falls back when there are no arguments or they lack "page_Heading"; the fallback cast
        // needs the host activity to be a BaseActivity.
        if (bundle != null && bundle.containsKey("page_Heading"))
            strHeading = bundle.getString("page_Heading");
        else
            strHeading = ((BaseActivity) context).getStaticString(R.string.key_AppName);

        return view;
    }


}
