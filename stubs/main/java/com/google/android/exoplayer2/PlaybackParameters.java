// Stand-in for the ExoPlayer 2 library (not served here): a player that decodes and fetches nothing.
package com.google.android.exoplayer2;

/**
 * Empty here; the library's class holds speed and pitch.
 */
public final class PlaybackParameters {
}
