/*
 * A MediaController that hides and blocks forward seeking by wrapping the player it is given.
 * setMediaPlayer installs a wrapper that passes each call on to the real player, with two
 * exceptions. canSeekForward always answers false, and seekTo passes a position on only when it
 * lies before the current one.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.widget.MediaController;

/**
 * MediaController that does not allow seeking forward.
 */
public class NoForwardMediaController extends MediaController {

    public NoForwardMediaController(Context context) {
        super(context);
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        // The controller only ever sees the wrapper, so its seek bar and buttons follow the rules
        // below.
        super.setMediaPlayer(new MediaPlayerControlWrapper(player));
    }

    static class MediaPlayerControlWrapper implements MediaController.MediaPlayerControl {

        private final MediaController.MediaPlayerControl mPlayerControl;

        MediaPlayerControlWrapper(
                MediaController.MediaPlayerControl playerControl) {
            mPlayerControl = playerControl;
        }

        @Override
        public boolean canPause() {
            return mPlayerControl.canPause();
        }

        @Override
        public boolean canSeekBackward() {
            return mPlayerControl.canSeekBackward();
        }

        @Override
        public boolean canSeekForward() {
            return false;
        }

        @Override
        public int getBufferPercentage() {
            return mPlayerControl.getBufferPercentage();
        }

        @Override
        public int getCurrentPosition() {
            return mPlayerControl.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return mPlayerControl.getDuration();
        }

        @Override
        public boolean isPlaying() {
            return mPlayerControl.isPlaying();
        }

        @Override
        public void pause() {
            mPlayerControl.pause();
        }

        /**
         * At position 30000, a seek to 10000 is forwarded, while a seek to 45000, or to 30000
         * itself, is dropped without notice.
         */
        @Override
        public void seekTo(int pos) {
            // only seeking backward is passed through
            if(getCurrentPosition() > pos){
                mPlayerControl.seekTo(pos);
            }
        }

        @Override
        public void start() {
            mPlayerControl.start();
        }

        @Override
        public int getAudioSessionId() {
            return mPlayerControl.getAudioSessionId();
        }
    }
}
