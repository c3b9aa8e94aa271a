package com.rentavik.lib.component.networkcomponent.rentavik;

import android.widget.MediaController;

/**
 * Passes every call through to the wrapped control except forward seeking.
 */
class NoForwardMediaController$MediaPlayerControlWrapper implements MediaController.MediaPlayerControl {

    private final MediaController.MediaPlayerControl mPlayerControl;

    NoForwardMediaController$MediaPlayerControlWrapper(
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
        // Reporting false lets the controller disable fast-forward.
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
