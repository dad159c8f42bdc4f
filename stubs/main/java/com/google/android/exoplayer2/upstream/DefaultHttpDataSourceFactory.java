// Stand-in for the ExoPlayer 2 library (not served here): a player that decodes and fetches nothing.
package com.google.android.exoplayer2.upstream;

/** The stand-in fetches nothing, so none of the arguments is kept. */
public final class DefaultHttpDataSourceFactory {
    public DefaultHttpDataSourceFactory(String userAgent, Object listener) {
    }

    public DefaultHttpDataSourceFactory(String userAgent, Object listener, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
    }
}
