/*
 * Starts one home content load, passing along the refresh flag.
 */
package com.rennoria.nowtv.fragment.home;

public interface HomeModel {
    void getContents(boolean clearCache);
}
