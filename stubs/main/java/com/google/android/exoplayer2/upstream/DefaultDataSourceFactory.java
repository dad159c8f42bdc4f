// Stand-in for the ExoPlayer 2 library (not served here): a player that decodes and fetches nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** The stand-in fetches nothing, so none of the arguments is kept. */
public final class DefaultDataSourceFactory {
    public DefaultDataSourceFactory(Context context, Object listener, DefaultHttpDataSourceFactory baseDataSourceFactory) {
    }
}
