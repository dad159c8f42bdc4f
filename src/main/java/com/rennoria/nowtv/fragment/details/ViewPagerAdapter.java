/*
 * Supplies the details pager's tabs from two JSON arrays. For content type 1 it adds a What's Next
 * tab and then a You May Like tab; for any other type it adds only You May Like, and each tab is
 * added only when its array is non-null and non-empty. Fragments and titles are kept in parallel
 * lists filled in the same order, so getCount can use the title list and position i means the same
 * tab in both.
 */
package com.rennoria.nowtv.fragment.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;
import com.rennoria.nowtv.fragment.details.like.YouMayLikeFragment;
import com.rennoria.nowtv.fragment.details.next.WhatsNextFragment;

import java.util.ArrayList;

import org.json.JSONArray;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;

    /**
     * Casting context to BaseActivity for the localized titles requires the caller to pass that
     * activity; when neither tab is added, the count is 0.
     */
    ViewPagerAdapter(FragmentManager fm, Context context, int contentType, JSONArray whatsNext, JSONArray youMayLike) {
        super(fm);
        fragments = new ArrayList<>();
        titles = new ArrayList<>();

        if (contentType == 1) {
            if (whatsNext != null && whatsNext.length() > 0) {
                fragments.add(WhatsNextFragment.getInstance(whatsNext));
                titles.add(((BaseActivity) context).getStaticString(R.string.key_WhatNext));
            }
            if (youMayLike != null && youMayLike.length() > 0) {
                fragments.add(YouMayLikeFragment.getInstance(youMayLike));
                titles.add(((BaseActivity) context).getStaticString(R.string.key_YouMayLike));
            }
        } else {
            if (youMayLike != null && youMayLike.length() > 0) {
                fragments.add(YouMayLikeFragment.getInstance(youMayLike));
                titles.add(((BaseActivity) context).getStaticString(R.string.key_YouMayLike));
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Returns the instance built in the constructor, the same object getItem hands to the pager.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    @SuppressLint("DefaultLocale")
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
