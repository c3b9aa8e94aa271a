/*
 * Saves the latest server response for one view to its own file and loads it back, gated by two
 * flags the caller sets. Each granted save permission lets one changed response be written on a
 * background task, and the hash of the last saved or loaded object stops an equal one being
 * rewritten.
 */
package com.rentavik.lib.persistance;

import android.content.Context;
import android.os.AsyncTask;

import com.rentavik.lib.util.Utils;

import java.io.Serializable;

public class ResponseSaver {

	private static final String LAST_RESPONSE_FOR = "last_response_for_";
	
	final ObjectSaveLoadHandler mFileHandler;
	
	private int mLastSavedHash;

	private volatile boolean mAllowedToSave;
	
	private volatile boolean mAllowedToLoad;
	
	public ResponseSaver(final Context aContext, final String aViewId) {
		this.mFileHandler = new ObjectSaveLoadHandler(aContext, LAST_RESPONSE_FOR + aViewId);
	}
	
	public synchronized void saveLastResponse(final Serializable aResponse) {
		// Both the permission and a non-null response are needed; otherwise the call does nothing.
		if ((mAllowedToSave) && (aResponse != null)) {
			final int hash = aResponse.hashCode();
			if (mLastSavedHash != hash) {
				mLastSavedHash = hash;
				AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						Utils.lowerCurrentThreadPriority();
						mFileHandler.save(aResponse);
						return null;
					}
				};
				saveTask.execute();
				// Clearing the flag means the next save needs setAllowedToSave(true) again, even
				// if the response differs.
				mAllowedToSave = false;
			}
		}
	}
	
	public synchronized Serializable loadLastResponse() {
		Serializable object = null;
		if (mAllowedToLoad) {
			object = mFileHandler.load();
			if (object != null) {
				// Recording the loaded hash makes a following save of an equal response a no-op.
				mLastSavedHash = object.hashCode();
			}
		}
		return object;
	}
	
	public void deleteLastResponse() {
		mFileHandler.delete();
	}

	public boolean isAllowedToSave() {
		return mAllowedToSave;
	}

	public void setAllowedToSave(boolean allowedToSave) {
		this.mAllowedToSave = allowedToSave;
	}

	public boolean isAllowedToLoad() {
		return mAllowedToLoad;
	}

	public void setAllowedToLoad(boolean allowedToLoad) {
		this.mAllowedToLoad = allowedToLoad;
	}
}
