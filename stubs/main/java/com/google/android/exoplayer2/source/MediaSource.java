// Stand-in for the ExoPlayer 2 library (not served here): a player that decodes and fetches nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /**
     * getUri exists only in this stub; the library's MediaSource has no such method.
     */
    Uri getUri();
}
