package com.rentavik.lib.persistance;

import android.content.Context;
import android.os.Build;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.persistance.preferences.db.DatabaseBasedPreferences;
import com.rentavik.lib.persistance.preferences.file.FileBasedPreferences;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The object which stores preferences for {@link IRentavikView} instance. All of
 * these state values are stored as key:value pairs, with keys prefixed by the
 * id of the owning object.
 * 
 * <p/>
 * Changes are committed by the {@link #run()} method, which is executed on a
 * single background thread.
 * 
 */
final class RentavikStatePrefs implements IRentavikState, Runnable {

    /**
     * The tag which is used to identify logs in this class.
     */
    private static final String TAG = "Preferences";

    /**
     * The logger which used in this class.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * The key which used to retrieve publisher id value from the saved
     * preferences.
     */
    private static final String PUB_KEY = "pub_key";

    /**
     * The key which used to retrieve zone id value from the saved preferences.
     */
    private static final String ZONE_KEY = "zone_key";

    /**
     * The key which used to retrieve refresh interval value from the saved
     * preferences.
     */
    private static final String REFRESH_INTERVAL_KEY = "refresh_interval_key";

    /**
     * The key which used to retrieve paused value from the saved preferences.
     */
    private static final String PAUSED_KEY = "paused_key";
    
    /**
     * The key which used to retrieve server side refresh interval value from the saved preferences.
     */
    private static final String SS_REFRESH_INTERVAL_KEY = "ss_refresh_interval_key";

    /**
     * The single thread pool used for saving the state.
     */
    private static final Executor SAVE_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
    	
    	/**
    	 * {@inheritDoc}
    	 */
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            Utils.lowerThreadPriority(thread);
            // SAVE_PREFERENCES_THREAD is declared further down, but as a compile-time constant it
            // is inlined here, so the thread name is never null.
            thread.setName(SAVE_PREFERENCES_THREAD);
            return thread;
        }
    });

    /**
     * The string which is used as thread name.
     */
    private static final String SAVE_PREFERENCES_THREAD = "Save preferences thread";

    /**
     * The publisher id value which will be used. This can be obtained from
     * server.
     */
    private String mPublisherId;

    /**
     * The zone id value which must be used.
     */
    private String mZoneId;

    /**
     * The unique id of {@link IRentavikView} instance to identify this instance
     * uniquely among the others.
     */
    private final String mId;

    /**
     * The default publisher id value.
     */
    private String mDefaultPubId;

    /**
     * The default zone id.
     */
    private String mDefaultZoneId;

    /**
     * The last intent refresh interval value.
     */
    private int mRefreshInterval;

    /**
     * Whether the parent view was paused or not.
     */
    private boolean mIsPaused;

    /**
     * The preferences to store and retrieve values to and from. Samsung
     * devices use a database based implementation, others a file based one.
     */
    private final IPreferences mPreferences;
    
    /**
     * Whether there are changes which were not committed yet.
     */
    private volatile boolean mIsDirty;
    
    /**
     * Held in memory only. No preference key is written for it, so restoreState only logs it if it
     * was already set.
     */
    private ResponseBean mLastResponse = null;
    
    /**
     * Persisted under SS_REFRESH_INTERVAL_KEY and restored with a default of 0.
     */
    private int mServerSideRefreshInterval;

    /**
     * Create the new instance of {@link RentavikStatePrefs} with 
     * the predefined id.
     * @param aId the id which will be used too uniquely identify this parent view.
     * @param context the context which will be used to create preferences.
     */
    RentavikStatePrefs(final String aId, final Context context) {
    	// Database-based preferences are not given the id, so views are kept apart only by the id
    	// prefix that createKey adds to every key.
    	this.mId = aId;
        // Substring match that is case-sensitive: only a manufacturer string containing "Samsung"
        // exactly selects the database-based store.
        if (Build.MANUFACTURER.indexOf("Samsung") != -1) {
        	mPreferences = new DatabaseBasedPreferences(context);
        } else {
        	mPreferences = new FileBasedPreferences(context, aId);
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
    	// Runs on the single save thread. A failed commit leaves the state dirty, so the next
    	// saveState schedules another attempt.
    	LOG.logDebug(TAG, "Saving preferences for ''{0}'' Rentavik view", mId);
    	this.mIsDirty = false;
        if (!this.mPreferences.commit()) {
        	this.mIsDirty = true;
			LOG.logWarning(TAG, "Failed to save state of ''{0}'' Rentavik view", mId);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPublisherId() {
        return mPublisherId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPublisherId(final String aPublisherId) {
        // The value also becomes the fallback that configure uses when the server sends no "pub".
        this.mPublisherId = aPublisherId;
        this.mDefaultPubId = aPublisherId;
        this.mPreferences.putString(createKey(PUB_KEY), aPublisherId);
        this.mIsDirty = true;
    }

    /**
     * Create new key for corresponding parent view object.
     * 
     * @param aOriginalKey the original key from which the new will be created.
     * @return newly created key.
     */
    private String createKey(final String aOriginalKey) {
        // No separator is added: id "view1" and "pub_key" give "view1pub_key".
        return new StringBuilder().append(mId).append(aOriginalKey).toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getZoneId() {
        return mZoneId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setZoneId(final String aZoneId) {
        // The value also becomes the fallback that configure uses when the server sends no "zone".
        this.mZoneId = aZoneId;
        this.mDefaultZoneId = aZoneId;
        this.mPreferences.putString(createKey(ZONE_KEY), aZoneId);
        this.mIsDirty = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRefreshInterval() {
        return this.mRefreshInterval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPaused() {
        return mIsPaused;
    }

    /**
     * Validate the current state which will be saved or loaded to/from
     * preferences.
     * 
     * @return <code>true</code> if state is OK and, <code>false</code>
     * otherwise.
     */
    private boolean isValidState() {
        // Both ids must be present. A missing value from restoreState comes back as null and fails
        // this check.
        return mPublisherId != null && mZoneId != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreState() {
        // Absent keys give null ids, an interval of 0 and not paused. The fallback ids used by
        // configure are not restored here; they stay as set through the setters.
        this.mPublisherId = this.mPreferences.getString(createKey(PUB_KEY), null);
        this.mZoneId = this.mPreferences.getString(createKey(ZONE_KEY), null);
        this.mRefreshInterval = this.mPreferences.getInt(createKey(REFRESH_INTERVAL_KEY),
                0);
        this.mIsPaused = this.mPreferences.getBoolean(createKey(PAUSED_KEY), false);
        this.mServerSideRefreshInterval = this.mPreferences.getInt(createKey(SS_REFRESH_INTERVAL_KEY),
                0);
        if (!isValidState()) {
            LOG.logInfo(TAG, "No saved preferences for rentavik view with id ''{0}''.", mId);
        }
        if (mLastResponse != null) {
			LOG.logDebug(TAG, "Loaded last response for ''{0}'':  ''{1}''.", mId,
					Utils.toJson(mLastResponse));
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPaused(boolean isPaused) {
    	this.mIsPaused = isPaused;
    	this.mPreferences.putBoolean(createKey(PAUSED_KEY), isPaused);
    	this.mIsDirty = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRefreshInterval(final int refreshInterval) {
    	this.mRefreshInterval = refreshInterval;
    	this.mPreferences.putInt(createKey(REFRESH_INTERVAL_KEY), refreshInterval);
    	this.mIsDirty = true;
    }

	/**
     * {@inheritDoc}
     */
    @Override
    public void saveState() {
        // Nothing is scheduled when no setter has run since the last successful commit.
        if (mIsDirty) {
			executeCommit();
        }
    }
    
    /**
     * Schedules the commit of preferences on the save thread.
     */
    private void executeCommit() {
    	// Commits go to one shared single-threaded executor, so they run one at a time in
    	// submission order across all instances.
    	SAVE_EXECUTOR.execute(this);
	}

    /**
	 * {@inheritDoc}
	 */
    @Override
	public void clearState() {
		LOG.logDebug(TAG, "Cleared all preferences for ''{0}'' Rentavik view", mId);
		// Only stored values are removed; the in-memory fields keep their values. The commit is
		// scheduled whether or not the state is dirty.
		this.mPreferences.clear();
		executeCommit();
		
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
	public ResponseBean getLastResponseBean() {
    	return this.mLastResponse;
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
	public void setLastResponseBean(final ResponseBean aResponse) {
    	this.mLastResponse = aResponse;
	}
	
	/**
	 * {@inheritDoc}
	 */
    @Override
	public int getServerSideRefreshInterval() {
		return this.mServerSideRefreshInterval;
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
	public void setServerSideRefreshInterval(final int aRefreshInt) {
    	this.mServerSideRefreshInterval = aRefreshInt;
    	this.mPreferences.putInt(createKey(SS_REFRESH_INTERVAL_KEY), aRefreshInt);
    	this.mIsDirty = true;
	}
    
    /**
	 * {@inheritDoc}
	 */
    @Override
	public void configure(final Map aResponseFromServer) {
    	// A non-String "pub" or "zone" value throws ClassCastException. Server values are not
    	// marked dirty and are never written to preferences.
    	final String publisherId = (String) aResponseFromServer.get("pub");
    	LOG.logDebug(TAG, "Param 'pub' from server: {0}", publisherId);
		this.mPublisherId = publisherId == null ? this.mDefaultPubId : publisherId;
		final String zoneId = (String) aResponseFromServer.get("zone");
		LOG.logDebug(TAG, "Param 'zone' from server: {0}", zoneId);
		this.mZoneId = zoneId == null ? this.mDefaultZoneId : zoneId;
	}
    
    /**
	 * {@inheritDoc}
	 */
    @Override
	public boolean isConstantRecepient() {
		return false;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public String toString() {
		return "RentavikStatePrefs [mPublisherId=" + this.mPublisherId
				+ ", mZoneId=" + this.mZoneId + ", mId=" + this.mId 
				+ ", mDefaultPubId="+ this.mDefaultPubId 
				+ ", mDefaultZoneId=" + this.mDefaultZoneId + "]";
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only mId, matching equals, so two instances with the same id hash alike.
		result = prime * result + ((mId == null) ? 0 : mId.hashCode());
		return result;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RentavikStatePrefs other = (RentavikStatePrefs) obj;
		// Equality depends only on the id, because instances with the same id read and write the
		// same keys.
		if (mId == null) {
			if (other.mId != null)
				return false;
		} else if (!mId.equals(other.mId))
			return false;
		return true;
	}

	
}
