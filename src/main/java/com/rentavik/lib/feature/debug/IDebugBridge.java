package com.rentavik.lib.feature.debug;

import com.rentavik.lib.debugging.Mapping;
import com.rentavik.lib.ui.RentavikView;

import java.util.Map;

/**
 * Interface describes abstraction of debug mode of Rentavik SDK
 *
 */
public interface IDebugBridge {

    /**
     * Returns server key from debugging result.
     *
     * @return String representation of server or null
     */
    String getServer();

    /**
     * Associates bridge with Rentavik internal view
     *
     * @param view possible parent view
     */
    void setRentavikView(RentavikView view);

    /**
     * Invocation on activity event
     */
    void onHideActivity();

    /**
     * Invocation on activity event
     */
    void onShowActivity();

    /**
     * Clean resources
     */
    void destroy();

    /**
     * Returns created mapping from received raw map
     *
     * @param rawData simple raw map
     * @return {@link Mapping} instance or null if not possible
     */
    Mapping getMapping(Map rawData);

    /**
     * Save pubId from ad request
     *
     * @param pubId - identity publisher
     */
    void setPubId(String pubId);

    /**
     * Save viewId from ad request
     *
     * @param viewId - identity view
     */
    void setViewId(String viewId);

    /**
     * Save zoneId from ad request
     *
     * @param zoneId - identity zone
     */
    void setZoneId(String zoneId);

    /**
     * Is Logging Overridden by debug
     *
     * @return log is overridden or not
     */
    boolean isLoggingOverridden();

}
