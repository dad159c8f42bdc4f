// Stand-in for the ExoPlayer 2 library (not served here): a player that decodes and fetches nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * prepare() reports buffering, then ready on the main looper; while ready and playing, the
 * position advances with the time played and the first frame is reported once.
 */
public class SimpleExoPlayer implements Player {
    private final TrackSelector trackSelector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private MediaSource mediaSource;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean firstFrameRendered;
    private long positionMs;
    private long playingSince = -1;

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        setState(STATE_BUFFERING);
        // READY is seen only once the main looper runs. Nothing is loaded and onPlayerError is
        // never raised here, unlike the library.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_BUFFERING) setState(STATE_READY);
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        positionMs = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        setState(state);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getCurrentPosition() {
        return playingSince < 0 ? positionMs : positionMs + SystemClock.uptimeMillis() - playingSince;
    }

    @Override
    public void seekToDefaultPosition() {
        // Jumps to 0 here with no state change or onSeekProcessed call. The library seeks to the
        // window's default position, near the live edge for live streams, and rebuffers.
        positionMs = 0;
        if (playingSince >= 0) playingSince = SystemClock.uptimeMillis();
    }

    @Override
    public void release() {
        positionMs = getCurrentPosition();
        playingSince = -1;
        listeners.clear();
        videoListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void setState(int newState) {
        state = newState;
        boolean playing = state == STATE_READY && playWhenReady;
        if (playing && playingSince < 0) playingSince = SystemClock.uptimeMillis();
        if (!playing && playingSince >= 0) {
            positionMs = getCurrentPosition();
            playingSince = -1;
        }
        if (state != STATE_IDLE)
            for (EventListener listener : new ArrayList<>(listeners))
                listener.onPlayerStateChanged(playWhenReady, state);
        if (playing && !firstFrameRendered) {
            firstFrameRendered = true;
            for (VideoListener listener : new ArrayList<>(videoListeners))
                listener.onRenderedFirstFrame();
        }
    }
}
