/*
 * Shows one content item from a JSON string: title, HTML description, thumbnail, a video player
 * and a tabbed pager of related items. getInstance stores the JSON as the "data" argument, and
 * onCreateView reads it once. initView then binds the views, and setContents parses the JSON,
 * builds the pager through ViewPagerAdapter and starts playback in initVideoPlayer. The player is
 * rebuilt when it goes idle or when the snackbar retry fires, and a one-second Timer drives an
 * mm:ss counter using isPlaying and the last seen position. switchOrientation and
 * onConfigurationChanged switch between a card-sized portrait player and a full-screen landscape
 * one, while onPause, onResume and onDestroy pause, resume and release the player.
 */
package com.rennoria.nowtv.fragment.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.rennoria.nowtv.ApplicationClass;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;
import com.rennoria.nowtv.activity.WebActivity;
import com.rennoria.nowtv.activity.home.HomeActivity;
import com.rennoria.nowtv.activity.home.HomeModel;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.common.AppPreference;
import utils.common.Utils;
import utils.helper_classes.CustomRelativeLayout;
import utils.log_engine.LogReportingFunctions;

/**
 * Implements View.OnClickListener so one onClick serves both the full-screen button and the share
 * row, told apart by reference comparison.
 */
public class DetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so all instances share it, and each first view build overwrites it with the host
     * activity's support fragment manager.
     */
    static FragmentManager fragmentManager;

    /**
     * Kept across onCreateView calls; while it is non-null, onCreateView skips inflation, parsing,
     * player setup and timer start and returns this same view.
     */
    private View view;
    /**
     * Holds the source built in initVideoPlayer; it is replaced on every rebuild and cleared in
     * onDestroy.
     */
    private MediaSource mediaSource;

    Context context;
    Bundle bundle;

    Utils utils;
    AppPreference appPreference;

    LinearLayout linearLayoutContents, linearLayoutShare;
    RelativeLayout relativeLayoutThumbImage;
    CardView cardViewVideo;
    PlayerView playerView;
    ImageView imgThumbnail, imgFullScreenExpand;
    TextView txtTitle, txtDesc;
    /**
     * True while the full-screen landscape mode set by switchOrientation is active; it decides
     * which branch the next toggle takes.
     */
    public boolean isFullScreenView;

    TabLayout tabLayout;
    ViewPager viewPager;

    String strDetailsJson = "";
    String strThumbImgUrl;
    /**
     * Read from content_type with a default of 1. A value of 1 gives both related tabs with What's
     * Next first; any other value gives only the You May Like tab.
     */
    int contentType = 0;
    String strTitle = "", strDescription = "", strVideoUrl = "", strShareContent = "";
    /**
     * These start as empty arrays, but setContents replaces them with optJSONArray results, which
     * are null when a key is absent, so every reader null-checks them.
     */
    JSONArray whatsNext = new JSONArray(), mayLike = new JSONArray();

    /**
     * Stores the raw details JSON under the "data" argument, the only key onCreateView reads it
     * from.
     */
    public static DetailsFragment getInstance(String strDetails) {
        Bundle args = new Bundle();
        args.putString("data", strDetails);
        DetailsFragment fragment = new DetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These header and drawer changes sit outside the view == null guard, so they are
        // reapplied whenever the view is created or reused, such as when returning from the back
        // stack. The casts need the host to be a HomeActivity.
        HomeActivity.Loading.dismiss();
        ((HomeActivity) getActivity()).imgLeftBack.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).imgLeftMenu.setVisibility(View.INVISIBLE);
        ((HomeActivity) getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);

        if (view == null) {
            view = inflater.inflate(R.layout.details_fragment, container, false);
            context = getActivity();
            fragmentManager = getActivity().getSupportFragmentManager();
            utils = new Utils(context);
            appPreference = AppPreference.getAppPreferenceInstance(context);
            LogReportingFunctions.PAGE_VIEW(context, appPreference.readRegId(), "VIDEO_DETAILS_PAGE");

            bundle = getArguments();
            if (bundle != null && bundle.containsKey("data"))
                strDetailsJson = bundle.getString("data");
            else {
                // Without a "data" argument the fragment shows a toast and asks the activity to go
                // back. initView still runs with strDetailsJson left as "", so new JSONObject
                // throws inside setContents and no contents or player are set up.
                utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_NoData));
                ((HomeActivity) context).onBackPressed();
            }
            initView();
            // The timer is scheduled only on the first view build, so a reused view never adds a
            // second task to the same Timer.
            startTimer();
        }
        // Logged on every view creation, unlike the PAGE_VIEW report above, which runs only on the
        // first build.
        ApplicationClass.getInstance().eventScreenView(context, "DETAILS_SCREEN");
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    void initView() {
        linearLayoutContents = view.findViewById(R.id.linearLayout_Details_contents);
        linearLayoutShare = view.findViewById(R.id.linearLayout_Details_share);
        relativeLayoutThumbImage = view.findViewById(R.id.relativeLayout_Details_thumbImg);
        cardViewVideo = view.findViewById(R.id.cardView_Details_VideoView);
        playerView = view.findViewById(R.id.playerView_Details);
        imgThumbnail = view.findViewById(R.id.img_Details_thumbImg);
        imgFullScreenExpand = view.findViewById(R.id.img_Details_fullScreen);
        txtTitle = view.findViewById(R.id.txt_Details_title);
        txtDesc = view.findViewById(R.id.txt_Details_desc);
        tabLayout = view.findViewById(R.id.tabLayout_Details);
        viewPager = view.findViewById(R.id.viewPager_Details);

        // Looked up inside the PlayerView's controller layout, so that layout must contain a
        // CustomRelativeLayout with this id or the next call throws.
        CustomRelativeLayout controlLayout = playerView.findViewById(R.id.exo_progress_layout);

        // Returning true consumes every touch on the progress area, so taps and drags there never
        // reach the views inside it.
        controlLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        imgFullScreenExpand.setOnClickListener(this);
        linearLayoutShare.setOnClickListener(this);
        // setContents needs the views bound above; setVideoViewHeight then sizes the video card
        // for portrait.
        setContents();
        setVideoViewHeight();
    }

    /**
     * Loads the thumbnail and text, then builds the pager before the player. Any exception stops
     * the remaining steps and is only printed, so bad JSON leaves the views empty and creates no
     * player.
     */
    void setContents() {
        try {
            JSONObject jsonObject = new JSONObject(strDetailsJson);

            contentType = jsonObject.optInt("content_type", 1);
            strTitle = jsonObject.optString("title");
            strDescription = jsonObject.optString("description");
            strThumbImgUrl = jsonObject.optString("img_url");
            utils.aQueryWithPlaceHolder(imgThumbnail, strThumbImgUrl, R.drawable.placeholder_banner);
            strVideoUrl = jsonObject.optString("main_url");
            strShareContent = jsonObject.optString("share");

            // Kept as whole arrays and passed both to the pager adapter and to the height
            // calculation.
            whatsNext = jsonObject.optJSONArray("what_next");
            mayLike = jsonObject.optJSONArray("you_may_like");

            txtTitle.setText(strTitle);
            utils.setHTMLText(txtDesc, strDescription);

            setViewPager();
            initVideoPlayer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tabs follow the adapter built from contentType and the two arrays. The height is set for
     * page 0 at once and again on each page selection, because the pages hold different numbers of
     * grid rows.
     */
    void setViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), context, contentType, whatsNext, mayLike);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        //SET VIEW PAGER HEIGHT FOR DIFFERENT GRID COUNT
        setViewPagerHeight(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //SET VIEW PAGER HEIGHT FOR DIFFERENT GRID COUNT
                setViewPagerHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sizes the pager so every row of the selected page fits. A row is a quarter of the screen
     * width plus a quarter of that, and the total height is the row height times the row count.
     * The You May Like page shows two items per row, so its row count is the item count halved and
     * rounded up: 5 items give 2 + 1 = 3 rows. On a 1080 px screen, width is 270 and the row
     * height is 270 + 67 = 337.
     */
    void setViewPagerHeight(int position) {
        //SET VIEW PAGER HEIGHT FOR DIFFERENT GRID COUNT
        int width = utils.getWidth() / 4;
        int height = width + (width / 4);
        int gridCount = 1;
        int whatsNextCount = whatsNext != null ? whatsNext.length() : 0;
        int mayLikeCount = mayLike != null ? mayLike.length() : 0;

        if (position == 0) {
            if (contentType == 1) {
                //WHAT'S NEXT
                gridCount = whatsNextCount;
                // What's Next rows on type 1 get about 5 percent extra. height / 100 is integer
                // division, so 337 gives 3 * 5 = 15 more, a row of 352 px; 3 items then make 1056
                // px.
                height += ((height / 100) * 5);
            } else {
                //YOU MAY LIKE
                gridCount = (mayLikeCount / 2) + (mayLikeCount % 2);
            }
        } else {
            //YOU MAY LIKE
            gridCount = (mayLikeCount / 2) + (mayLikeCount % 2);
        }

        // These LayoutParams need the ViewPager to sit in a LinearLayout; a row count of 0 gives a
        // height of 0.
        LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (height * gridCount));
        viewPager.setLayoutParams(linear);
    }


    /**
     * Null until the first initVideoPlayer call made with a network, and null again after
     * onDestroy. The timer and lifecycle methods check for null before using it.
     */
    private SimpleExoPlayer simpleExoPlayer;
    /**
     * Set on the first rendered frame and on READY with playWhenReady; cleared on READY while
     * paused, in onPause and in onDestroy. The timer only counts while it is true.
     */
    boolean isPlaying;

    /**
     * Each run builds a fresh player with adaptive track selection, releases any earlier one, and
     * prepares it for strVideoUrl with auto-play. It is re-entered from the idle state and from
     * the snackbar retry. Without a network no player is built, but the connectivity snackbar is
     * still requested.
     */
    void initVideoPlayer() {

        // A URL containing "youtube" also opens WebActivity with that URL; execution then
        // continues to the network check and player setup for the same URL.
        if (strVideoUrl.contains("youtube")) {
            utils.gotoNextActivity(new Intent(context, WebActivity.class).putExtra("url", strVideoUrl), true);
        }

        if (utils.isNetworkAvailable()) {
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            // A player built earlier (before an idle reload or a retry) is released first.
            if (simpleExoPlayer != null) simpleExoPlayer.release();
            simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
            // The thumbnail overlay stays visible until the first frame is actually drawn.
            simpleExoPlayer.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                }

                @Override
                public void onRenderedFirstFrame() {
                    relativeLayoutThumbImage.setVisibility(View.GONE);
                    isPlaying = true;
                }
            });
            simpleExoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                // Only READY changes isPlaying here; BUFFERING and ENDED are just logged and leave
                // the flag as it was.
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int state) {
                    // STATE_IDLE builds a whole new player through initVideoPlayer, which releases
                    // this one.
                    if (state == Player.STATE_IDLE) {
                        System.out.println("CAV_STATE_: STATE_IDLE");

                        //Reload video when the player goes idle
                        initVideoPlayer();
                    } else if (state == Player.STATE_BUFFERING) {
                        System.out.println("CAV_STATE_: STATE_BUFFERING");

                    } else if (state == Player.STATE_READY) {
                        System.out.println("CAV_STATE_: STATE_READY");
                        if (playWhenReady) {
                            System.out.println("CAV_STATE_: PLAY/RESUME");
                            isPlaying = true;
                        } else {
                            System.out.println("CAV_STATE_: PAUSED");
                            isPlaying = false;
                        }
                    } else if (state == Player.STATE_ENDED) {
                        System.out.println("CAV_STATE_: STATE_ENDED");
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                // Errors are only printed here; after a playback error ExoPlayer reports
                // STATE_IDLE, and the state listener answers that by rebuilding the player.
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    System.out.println("CAV_ERROR " + error.getMessage());
                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }
            });

            // The full-screen button shows and hides with the player controls by copying their
            // visibility value.
            playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                @Override
                public void onVisibilityChange(int visibility) {
                    imgFullScreenExpand.setVisibility(visibility);
                }
            });

            playerView.setPlayer(simpleExoPlayer);
            Uri videoUri = Uri.parse(strVideoUrl);

            // A URL containing ".m3u8" is played as HLS; anything else goes through the extractor
            // source, which reads progressive media files.
            if (strVideoUrl.contains(".m3u8")) {
                DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, getString(R.string.app_name)), null);
                mediaSource = new HlsMediaSource.Factory(httpDataSourceFactory).createMediaSource(videoUri);
            } else {
                // Unlike the HLS branch, this allows redirects between http and https and wraps
                // the HTTP factory in DefaultDataSourceFactory, which also serves file, asset and
                // content URIs.
                DefaultDataSourceFactory dataSourceFactory = createDataSourceFactory(context, Util.getUserAgent(context, getString(R.string.app_name)));
                mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            }

            simpleExoPlayer.prepare(mediaSource);
            // Playback starts as soon as the player reaches READY.
            simpleExoPlayer.setPlayWhenReady(true);
        }

        //SHOW SNACKBAR FOR CHECKING NETWORK CONNECTIVITY
        snackBarConnectionAlert();
    }


    /**
     * Hands HomeActivity a retry callback that rebuilds the player; it is called at the end of
     * every initVideoPlayer run, including idle reloads.
     */
    void snackBarConnectionAlert() {
        ((HomeActivity) context).snackBarConnectionAlert(new HomeModel.SnackBarRetryListener() {
            @Override
            public void retry() {
                initVideoPlayer();
            }
        });
    }

    private DefaultDataSourceFactory createDataSourceFactory(Context context, String userAgent) {
        // Sets connect and read timeouts of 8000 ms each, and true allows redirects between http
        // and https.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, 8000, 8000, true);

        return new DefaultDataSourceFactory(context, null, httpDataSourceFactory);
    }

    @Override
    public void onClick(View v) {
        if (v == imgFullScreenExpand) {
            switchOrientation();
        } else if (v == linearLayoutShare) {
            LogReportingFunctions.BUTTON_CLICK_ACTION(context, appPreference.readRegId(), "SHARE");
            ApplicationClass.getInstance().eventClickAction("SHARE");

            // Shares strShareContent as plain text through a chooser, with the localized subject.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                    ((BaseActivity) context).getStaticString(R.string.key_ShareSub));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, strShareContent);
            utils.gotoNextActivity(Intent.createChooser(sharingIntent,
                    ((BaseActivity) context).getStaticString(R.string.key_ShareVia)), false);
        }
    }

    /**
     * Toggles full screen, keyed on isFullScreenView: the window flags, button icon, visibility of
     * the details below the player and requested orientation all switch together. The forced
     * orientation change is what lets onConfigurationChanged resize the video card, when that
     * change reaches the fragment.
     */
    public void switchOrientation() {
        if (isFullScreenView) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            imgFullScreenExpand.setImageResource(R.drawable.ic_media_fullscreen_stretch);

            isFullScreenView = false;
            linearLayoutContents.setVisibility(View.VISIBLE);
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            imgFullScreenExpand.setImageResource(R.drawable.ic_media_fullscreen_shrink);

            isFullScreenView = true;
            linearLayoutContents.setVisibility(View.GONE);
        }
    }

    /**
     * Landscape stretches the video card to fill its parent with no margins or rounded corners and
     * hides the activity header. Any other orientation restores the portrait card size and shows
     * the header again.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams params = cardViewVideo.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Copying into LinearLayout.LayoutParams is what allows margins to be set; the width
            // and height set just above carry over.
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(params);
            cardParams.setMargins(0, 0, 0, 0);
            cardViewVideo.setLayoutParams(cardParams);
            cardViewVideo.setRadius(0);
            ((HomeActivity) context).relativeLayoutHeader.setVisibility(View.GONE);
        } else {
            setVideoViewHeight();
            ((HomeActivity) context).relativeLayoutHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The portrait card height is 3/4 of the screen width less the thumb-image size. For example,
     * width 1080 and size 40 give (1040 / 4) * 3 = 780 px. The 20 px margins and radius 10 set
     * here are what onConfigurationChanged clears in landscape.
     */
    void setVideoViewHeight() {
        int width = utils.getWidth();
        int padding = utils.getThumbImageSize();

        ViewGroup.LayoutParams params = cardViewVideo.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (((width - padding) / 4) * 3);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(params);
        cardParams.setMargins(20, 20, 20, 20);
        cardViewVideo.setLayoutParams(cardParams);
        cardViewVideo.setRadius(10);
    }

    /**
     * Seconds counted by the timer, one per tick in which the position moved while playing, not
     * the player's own position.
     */
    private long timeElapsed = 0;
    /**
     * The last seen position as a string. It stays "0" until the first counted tick, and onResume
     * uses that to decide whether to resume.
     */
    String previousTime = "0";
    private Handler durationHandler = new Handler();
    Timer timer = new Timer();

    /**
     * Runs the task every 1000 ms after a 1000 ms delay on the Timer's own thread. Each tick posts
     * its work to the UI thread because it reads the player and sets a TextView.
     */
    void startTimer() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        //SET VIEW IN UI THREAD
                        @SuppressLint("DefaultLocale")
                        @Override
                        public void run() {
                            if (simpleExoPlayer != null) {
                                long currentPos = simpleExoPlayer.getCurrentPosition();
                                System.out.println("CAV_TIME_: " + currentPos);

                                // A tick counts only while playing and only when the position
                                // differs from the last one, so stalls and buffering add no
                                // seconds.
                                if (isPlaying && !previousTime.equalsIgnoreCase("" + currentPos)) {
                                    previousTime = "" + currentPos;
                                    timeElapsed++;

                                    TextView textViewCounter = playerView.findViewById(R.id.exo_position_custom);
                                    // Formats timeElapsed as mm:ss: 125 gives 2 minutes and 125 -
                                    // 120 = 5 seconds, shown as 02:05.
                                    textViewCounter.setText(String.format("%02d:%02d", TimeUnit.SECONDS.toMinutes(timeElapsed),
                                            timeElapsed - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(timeElapsed))));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("CAV_TIMER_ERROR");
                }
            }
        }, 1000, 1000);
    }

    private Runnable updateSeekBarTime = new Runnable() {
        @SuppressLint("DefaultLocale")
        public void run() {
            try {
                long currentPos = simpleExoPlayer.getCurrentPosition();
                System.out.println("CAV_TIME_: " + currentPos);

                simpleExoPlayer.getPlaybackState();
                if (isPlaying && !previousTime.equalsIgnoreCase("" + currentPos)) {
                    previousTime = "" + currentPos;

                    timeElapsed++;
                    TextView textViewCounter = playerView.findViewById(R.id.exo_position_custom);
                    textViewCounter.setText(String.format("%02d:%02d", TimeUnit.SECONDS.toMinutes(timeElapsed),
                            timeElapsed - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(timeElapsed))));

                    durationHandler.postDelayed(this, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Pausing also clears isPlaying, so the timer stops counting while the fragment is not in
     * front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
            isPlaying = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only once the timer has recorded a position, so the first onResume after
        // creation leaves start-up to initVideoPlayer. The seek then moves playback to the current
        // window's default position.
        if (simpleExoPlayer != null && !previousTime.equalsIgnoreCase("0")) {
            simpleExoPlayer.setPlayWhenReady(true);
            simpleExoPlayer.seekToDefaultPosition();
            isPlaying = true;
        }
    }

    /**
     * The player is released and nulled, so a timer tick already posted to the UI thread finds
     * null and does nothing; cancelling the timer stops any further ticks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
            simpleExoPlayer = null;
            mediaSource = null;
            isPlaying = false;
            // Clears any views added to the player's overlay frame.
            playerView.getOverlayFrameLayout().removeAllViews();
        }
        if (timer != null)
            timer.cancel();
    }
}
