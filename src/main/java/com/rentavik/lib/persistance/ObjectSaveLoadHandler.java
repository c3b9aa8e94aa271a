/*
 * Stores one serializable object per file in the app's private storage and reads it back. save
 * opens an output stream on the named file and writes the object with Java serialization, and load
 * opens the same file and deserializes it. Failures to open, write or read are logged rather than
 * thrown, so save then does nothing and load returns null.
 */
package com.rentavik.lib.persistance;

import android.content.Context;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class ObjectSaveLoadHandler {
	
	private static final String TAG = "ObjectSaveLoadHandler";
	private static final LoggerExt LOG = LoggerExt.getInstance();
	
	private final Context mContext;
	private String mFileName;
	
	public ObjectSaveLoadHandler(final Context aContext, final String aFileName) {
		// Keeps the application context, not the one passed in, so the handler does not hold on to
		// a shorter-lived context.
		this.mContext = aContext.getApplicationContext();
		this.mFileName = aFileName;
	}
	
	private InputStream openFileReadStream() {
		FileInputStream stream = null;
		try {
			// Fails with FileNotFoundException when nothing has been saved yet, so null is
			// returned and load reports no object.
			stream = this.mContext.openFileInput(mFileName);
		} catch (FileNotFoundException e) {
			LOG.logInfo(TAG, "Could not obtain file to read last response!");
		}
		return stream;
	}
	
	private OutputStream openFileWriteStream() {
		FileOutputStream stream = null;
		try {
			// MODE_PRIVATE replaces any existing content of the file, so each save keeps only the
			// latest object.
			stream = this.mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			LOG.logWarning(TAG, "Could save file {0}!", mFileName);
		}
		return stream;
	}
	
	public void save(final Serializable aObjectToSave) {
		// A null object is ignored, which leaves any earlier file as it was.
		if (null != aObjectToSave) {
			final OutputStream outputStream = openFileWriteStream();
			if (null != outputStream) {
				ObjectOutputStream objectStream = null;
				try {
					objectStream = new ObjectOutputStream(outputStream);
					objectStream.writeObject(aObjectToSave);
					LOG.logDebug(TAG, "Object: {0} has been successfully written to file.", Utils.toJson(aObjectToSave));
				} catch (IOException e) {
					LOG.logError(TAG, "Error occured while saving the object!");
				} finally {
					Utils.closeStream(outputStream);
					Utils.closeStream(objectStream);
				}
			}
		}
	}
	
	public void delete() {
		if (!mContext.deleteFile(mFileName)) {
			LOG.logWarning(TAG, "{0} file could not be deleted!", mFileName);
		} else {
			LOG.logWarning(TAG, "{0} file was deleted.", mFileName);
		}
	}
	
	/**
	 * Returns null for a missing file, an I/O failure or a class that cannot be resolved, and
	 * callers cannot tell these cases apart.
	 */
	public Serializable load() {
		Serializable object = null;
		final InputStream inputStream = openFileReadStream();
		if (null != inputStream) {
			ObjectInputStream objectStream = null;
			try {
				objectStream = new ObjectInputStream(inputStream);	
				final Object loadedObject = objectStream.readObject();
				LOG.logDebug(TAG, "Object {0} has been loaded from file.", Utils.toJson(loadedObject));
				object = (Serializable) loadedObject;
			} catch (IOException e) {
				LOG.logWarning(TAG, "Error occured while loading saved object!");
				object = null;
			} catch (ClassNotFoundException e) {
				LOG.logThrowable(TAG, e);
				object = null;
			} finally {
				Utils.closeStream(objectStream);
				Utils.closeStream(inputStream);
			}
		}
		return object;
	}

	/**
	 * @return the mFileName
	 */
	public String getFileName() {
		return mFileName;
	}

	/**
	 * @param fileName the mFileName to set
	 */
	public void setFileName(String fileName) {
		// Later save, load and delete calls use the new name, and the file under the old name
		// stays where it is.
		this.mFileName = fileName;
	}
}
