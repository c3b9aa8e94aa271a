package com.rentavik.lib.component.networkcomponent.rentavik.video;

import java.util.HashMap;
import java.util.Map;

/**
 * Thread safe helper class that binds video urls with player params.
 */
public final class RentavikVideoPlayerConfiguration {

    /** Map that bind video url with player params */
    private static final Map PLAYER_PARAMS_MAP = new HashMap(10);

    /**
     * Hidden constructor
     */
    private RentavikVideoPlayerConfiguration() {}

    /**
     * Return the {@link VideoPlayerParams} that is associated
     * with the specified video url.
     *
     * @param videoUrl string video url
     * @return the associated {@link VideoPlayerParams}
     * or null if element not exists
     */
    static VideoPlayerParams getVideoPlayerParams(String videoUrl) {
        // Reads lock as well, because a plain HashMap gives no visibility or safety across threads
        // on its own.
        synchronized (PLAYER_PARAMS_MAP) {
            return (VideoPlayerParams) PLAYER_PARAMS_MAP.get(videoUrl);
        }
    }

    /**
     * Associates the specified value with the specified key in this map.
     * If the map previously contained a mapping for the key, the old
     * value is replaced.
     *
     * @param videoUrl key with which the specified value is to be associated
     * @param player value to be associated with the specified key
     */
    static void setVideoPlayerParams(String videoUrl, VideoPlayerParams player) {
        synchronized (PLAYER_PARAMS_MAP) {
            // One entry is kept per URL, and a later launch replaces the earlier params. An entry
            // stays until removeVideoPlayerParams is called for the same string.
            PLAYER_PARAMS_MAP.put(videoUrl, player);
        }
    }

    /**
     * Removes the mapping for the specified key from this map if present.
     * @param videoUrl key whose mapping is to be removed from the map
     */
    static void removeVideoPlayerParams(String videoUrl) {
        synchronized (PLAYER_PARAMS_MAP) {
            PLAYER_PARAMS_MAP.remove(videoUrl);
        }
    }
}
