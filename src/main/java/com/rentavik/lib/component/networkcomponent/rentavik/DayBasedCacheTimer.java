/*
 * Holds a cache time-to-live in milliseconds in an AtomicLong, so threads can read and replace it
 * without locking. The configuration can set it directly in milliseconds or as a day count in
 * text. Null text restores the default given at construction.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import com.rentavik.lib.util.CacheUtils;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.concurrent.atomic.AtomicLong;

public final class DayBasedCacheTimer extends AtomicLong {

    private static final long serialVersionUID = 6806126616036020970L;

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final Long mDefaultValue;

    private static final String TAG = "DayBasedCacheTimer";

    public DayBasedCacheTimer(Long defaultValue) {
        set(defaultValue);
        mDefaultValue = defaultValue;
    }

    /**
     * A null value is ignored and the current TTL is kept.
     */
    public final void setNewTTLValue(Long newValue) {
        if (newValue != null) {
            set(newValue);
        }
    }
    
    public final void setNewTTLValue(String valueString) {
        if (valueString != null) {
            // The text is parsed as a day count, with the current TTL in days passed as the second
            // argument. The resulting days are converted back to milliseconds and stored.
            Integer daysNum = Utils.getIntValue(valueString,
                    CacheUtils.getDaysFromMillis(get()));
            set(CacheUtils.getMillisFromDays(daysNum));
            LOG.logInfo(TAG,
                    "Time based cache ttl set to {0} days",
                    daysNum);
        } else {
            LOG.logInfo(TAG,
                    "No time based ttl in config from server, " +
                    "setting default value {0}ms", mDefaultValue);
            set(mDefaultValue);
            
        }
    }

}
