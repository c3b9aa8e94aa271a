/*
 * Tracks playback progress for ad reporting. A background thread polls the VideoView position once
 * a second, sends each middle-tracking URL through RequestManager once playback passes half the
 * duration, and then cancels itself. The owning screen pauses, resumes and cancels it through
 * volatile flags that the thread reads. The static trackVideoEnd sends the end-tracking requests
 * separately and skips null entries with a warning.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.video;

import android.widget.VideoView;

import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Arrays;

public final class VideoTracker {

    private final static String TAG = "VideoTracker";
    static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Poll interval in ms, so the middle request goes out up to about a second after the midpoint.
     */
    private static final int SLEEP_DELAY = 1000;

    final VideoView mPlayer;
    final String[] mMiddleTrackUrl;
    private Runnable mTracker;
    /**
     * Written on the UI thread and read by the tracking thread, hence volatile.
     */
    volatile boolean mPaused;
    volatile boolean mCancelled;

    /*
     * package private
     */
    VideoTracker(final VideoView mediaPlayer,final String[] trackUrls) {
        mPlayer = mediaPlayer;
        mMiddleTrackUrl = trackUrls;
        // Without URLs no runnable exists, and startMiddlepointTracking then starts nothing.
        if (trackUrls != null && trackUrls.length > 0) {
            mTracker = createTrackerRunnable();
        } else {
            LOG.logWarning(TAG,"Track video middle request will not be sent because of the url is null.");
        }

    }

    private Runnable createTrackerRunnable() {

        return new Runnable() {

            @Override
            public void run() {
                // A duration of 30000 gives a middlePoint of 15000; positions of 14800 and then
                // 15800 send the request on the second poll.
                final int duration = getVideoDuration();
                LOG.logInfo(TAG,"Video duration: {0}",duration);
                final int middlePoint = duration / 2;

                int seekPoint = 0;
                while (!mCancelled) {
                    // If getVideoDuration returned 0, seekPoint < duration is never true, so no
                    // middle request is ever sent.
                    if (!mPaused && seekPoint < duration) {
                        seekPoint = mPlayer.getCurrentPosition();
                        if (seekPoint >= middlePoint && seekPoint < duration) {
                            LOG.logInfo(TAG,"Sending track video middle request...");
                            sendRequest(mMiddleTrackUrl,"VideoTracker TrackMiddle");

                            // Cancelling here ends the loop, so each thread sends the request at
                            // most once.
                            cancel();
                        } else {
                            sleep(SLEEP_DELAY);
                        }
                    }
                }
            }

            private void sendRequest(final String[] urls, String track) {
                for (String url : urls) {
                    RequestManager.makeTrackEventRequest(url, track);
                }
            }

            // Tries up to three times, 300 ms apart, because the player may not report a duration
            // yet; it returns 0 if no attempt is positive.
            private int getVideoDuration() {
                int result = 0;
                for (int i = 0; i < 3; i++) {
                    sleep(300);
                    result  = mPlayer.getDuration();
                    if (result > 0) {
                        break;
                    }
                }
                return result;
            }
        };
    }

    /**
     * An interrupt only ends the wait early.
     */
    static void sleep(final int milis) {
        try {
            Thread.sleep(milis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Each call starts a new thread at lowered priority; after cancel, mTracker is null and
     * nothing starts.
     */
    void startMiddlepointTracking() {
        if (mTracker != null) {
            LOG.logDebug(TAG, "Started middle point tracker...");
            final Thread thread = new Thread(mTracker);
            Utils.lowerThreadPriority(thread);
            thread.setName(Arrays.toString(mMiddleTrackUrl) + " tracker");
            thread.start();
        }
    }

    void pause() {
        setPaused(true);
    }

    void resume() {
        setPaused(false);
    }

    private void setPaused(final boolean b) {
        if (mTracker != null) {
            LOG.logDebug(TAG, b ? "Pause video watch thread." : "Unpause video watch thread.");
        }
        mPaused = b;
    }

    /**
     * Runs its body only once, guarded by mCancelled: pausing and clearing mTracker stop new
     * threads, and the flag ends a running loop at its next check.
     */
    void cancel() {
        if (!mCancelled) {
            setPaused(true);
            if (mTracker != null) {
                LOG.logDebug(TAG, "Cancel video watch thread.");
                mTracker = null;
            }
            mCancelled = true;
        }
    }

    /**
     * Sends one request per URL under the event name VideoTracker TrackEnd; null entries are
     * logged and skipped.
     */
    static void trackVideoEnd(String[] urls) {
        for (String url : urls) {
            sendRequest(url, "VideoTracker TrackEnd", "Can not send watch-to-the-end track request because of urls are null");
        }
        
    }

    private static void sendRequest(String url, String event, String logMsg) {
        if (url != null) {
            RequestManager.makeTrackEventRequest(url, event);
        } else {
            LOG.logWarning(TAG, logMsg);
        }
    }

}
