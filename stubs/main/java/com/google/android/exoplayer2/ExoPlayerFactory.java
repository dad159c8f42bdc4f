// Stand-in for the ExoPlayer 2 library (not served here): a player that decodes and fetches nothing.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        // The context is ignored here; the library uses it to build renderers.
        return new SimpleExoPlayer(trackSelector);
    }
}
