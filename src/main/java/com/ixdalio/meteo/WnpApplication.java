/*
 * Application subclass that holds app-wide objects created on first request: a Fetcher, a
 * MediaPlayer, a VideoManager and the stream native ad view. The activity passed to the first
 * getFetcher or getVideoManager call is the one given to the new object. Later callers get the
 * same instance until the matching cancel, release or destroy method clears it. getPlayer routes
 * the player's completion and error events to the VideoManager, creating that too if needed.
 */
package com.ixdalio.meteo;

import android.media.MediaPlayer;
import android.view.SurfaceView;

import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.meteo.util.Fetcher;
import com.ixdalio.meteo.util.VideoManager;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.CountryApplication;

public class WnpApplication extends CountryApplication {

    private static final boolean LOG = false;


    private Fetcher fetcher = null;
    private VideoManager videoManager = null;

    private NativeAdView streamAdView;

    /**
     * Casts the instance held in CountryApplication.INSTANCE, so the cast throws
     * ClassCastException if that instance is not a WnpApplication.
     */
    public static WnpApplication getInstance() {
        return (WnpApplication)CountryApplication.INSTANCE;
    }

    public Fetcher getFetcher(BaseActivity activity) {
        if(fetcher == null) {
            fetcher = new Fetcher(activity);
        }
        return fetcher;
    }

    /**
     * The field is cleared even when no fetcher exists, so the next getFetcher builds a new
     * Fetcher.
     */
    public void cancelFetcher() {
        if(fetcher != null) {
            fetcher.cancel();
        }
        fetcher = null;
    }

    public MediaPlayer getPlayer(BaseActivity activity) {
        if(player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(getVideoManager(activity));
            player.setOnErrorListener(getVideoManager(activity));
        }
        return player;
    }

    public boolean isMediaPlayerPlaying() {
        return player != null && player.isPlaying();
    }

    public void stopMediaPlayer() {
        if(player != null) {
            player.stop();
        }
    }

    public void resetMediaPlayer() {
        if(player != null) {
            player.reset();
        }
    }

    /**
     * The field is nulled because a released MediaPlayer cannot be reused; the next getPlayer
     * creates a fresh one.
     */
    public void releaseMediaPlayer() {
        if(player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * A null surface detaches video output from the player; nothing happens when no player exists.
     */
    public void setMediaPlayerDisplay(SurfaceView surface){
        if(player != null) {
            if(surface == null) {
                player.setDisplay(null);
            } else {
                player.setDisplay(surface.getHolder());
            }
        }
    }

    public VideoManager getVideoManager(BaseActivity activity) {
        if(videoManager == null) {
            videoManager = new VideoManager(activity);
        }
        return videoManager;
    }

    public void destroyVideoManager() {
        if(videoManager != null) {
            videoManager.destroy();
            videoManager = null;
        }
    }

    public NativeAdView getStreamAdView() {
        return streamAdView;
    }

    public void setStreamAdView(NativeAdView streamAdView) {
        this.streamAdView = streamAdView;
    }
}
