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

    /**
     * Every player is wrapped, so the controller can never seek past the current position.
     */
    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        super.setMediaPlayer(new NoForwardMediaController$MediaPlayerControlWrapper(player));
    }
}
