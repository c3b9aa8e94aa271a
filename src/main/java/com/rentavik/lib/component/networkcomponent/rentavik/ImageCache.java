/*
 * Caches bitmaps by URL in two tiers: a memory map of soft references, and a directory of files
 * named after the URL's hash code. Each file is valid for a TTL that server configuration can
 * change. getResource checks memory first; getBitmap then reads a still valid file, or downloads
 * through openStream into that file and decodes it. The single instance comes from initCache. It
 * registers for server configuration and for SD card state changes, and the listener switches the
 * directory between external storage and the app cache directory. The shared static state is
 * guarded by LOCK.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.rentavik.lib.cache.IAdCache;
import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.service.SdCardWatchingService.IWatcherNotificator;
import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.service.ServerConfigurationService.IServerConfigurable;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public final class ImageCache implements IAdCache, ServerConfigurationService.IServerConfigurable {

	private static final String TAG = "ImageCache";

	private static final String RENTAVIK_IMAGE_CACHE_DIR_NAME = "rentavikImageCache";

	/**
	 * Key in the server configuration whose value is read as the TTL in days.
	 */
	private static final String IMAGE_CACHE_TTL = "imgcachettl" ;

	// 24 days
	private static final long TIME_TO_LIVE = 2073600000L;

	private static final LoggerExt LOG = LoggerExt.getInstance();

	/**
	 * Raw map from URL string to SoftReference of Bitmap. The collector may clear a bitmap under
	 * memory pressure, and getResource then falls through to the file tier.
	 */
	private static final HashMap CACHE = new HashMap();

	private static ImageCache sInstance;

	static File sCacheDir;

	static final Object LOCK = new Object();

	/**
	 * Volatile because getResource reads the flag outside LOCK.
	 */
	private static volatile boolean sUseMemoryCache = true;

	private static final DayBasedCacheTimer CACHE_TIME = new DayBasedCacheTimer(TIME_TO_LIVE);

	/**
	 * The constructor registers this instance for server configuration and, through an
	 * SDCardListener, for storage state changes.
	 */
	private ImageCache(Context context) {
		ServerConfigurationService.addRecipient(this);
		boolean canWriteToSDCard = Utils.canWriteToSDCard();
		final Context appContext = context.getApplicationContext();
		initCacheDir(canWriteToSDCard, appContext);
		SdCardWatchingService.addNotificationListener(new SDCardListener(appContext));
	}

	/**
	 * Uses external storage when it is writable and the app cache directory otherwise. A null
	 * context leaves sCacheDir unchanged, which happens once the listener's weak reference is
	 * cleared.
	 */
	static void initCacheDir(boolean canWriteToSDCard, Context appContext) {
		if (appContext != null) {
			if (canWriteToSDCard) {
				// creates a directory in sdcard
				sCacheDir = new File(Environment.getExternalStorageDirectory(),
						RENTAVIK_IMAGE_CACHE_DIR_NAME);
			} else {
				sCacheDir = new File(appContext.getCacheDir(),
						RENTAVIK_IMAGE_CACHE_DIR_NAME);
			}
			LOG.logDebug(TAG, "Image cache directory is : {0}", sCacheDir);
			createCacheDirectoryIfNeed();
		}
	}

	private static void createCacheDirectoryIfNeed() {
		if (!sCacheDir.exists()) {
			final boolean actionResult = sCacheDir.mkdirs();
			if (!actionResult) {
				LOG.logDebug(TAG, "Could not create cache directory : {0} !",
						sCacheDir);
			}
		}
	}

	public final File getCacheDir() {
		return sCacheDir;
	}

	private Bitmap getBitmap(String url) {
		synchronized (LOCK) {
			// The file name is the decimal hash code of the URL, so two URLs with equal hash codes
			// share one file.
			String fileName = String.valueOf(url.hashCode());
			// Checked on each call because clearCache may have deleted the directory.
			createCacheDirectoryIfNeed();
			File f = new File(sCacheDir, fileName);
			// readFromFile gives null for a missing or expired file, and the image is then
			// downloaded.
			Bitmap b = readFromFile(f);
			if (b != null) {
				LOG.logInfo(TAG, "Image {0} loaded from file cache.", url);
				return b;
			}

			// from web
			try {
				LOG.logInfo(TAG, "Image {0} is loading from internet.", url);
				InputStream is = openStream(url);
				if (is != null) {
					try {
						OutputStream os = new FileOutputStream(f);
						try {
							Utils.writeToOutput(is, os);
						} finally {
							os.close();
						}
					} finally {
						is.close();
					}

					LOG.logInfo(TAG, "{0}KB loaded.", (f.length() / 1024));
					// Re-reading goes through the same TTL check; the file was just written, so it
					// passes.
					return readFromFile(f);
				}
			} catch (SocketTimeoutException e) {
				LOG.logError(TAG, "Could not read image data in specified {0} " +
						"timeout!", TimeoutManager.getConnectTimeout());
			} catch (IOException e) {
				LOG.logError(TAG, "Could not open stream to read image! Check " +
						"your connection.");
			} catch (Exception ex) {
				LOG.logError(TAG, ex.getMessage());
			}
			// Reached when openStream gives no stream or any step above throws; the failure is
			// only logged.
			return null;
		}
	}

	private static InputStream openStream(String url) throws IOException {
		HttpResponse response = Utils.makeGetRequest(url);
		int statusCode = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		InputStream contentStream = null;
		// A stream is returned only for status 200 with a length other than 0. An unknown length
		// of -1 still passes.
		if (statusCode != HttpStatus.SC_OK) {
			LOG.logWarning(TAG, "Can not download image {0}, response code is " +
					"{1}", url, statusCode);
		} else {
			long contentLength = entity.getContentLength();
			if (contentLength == 0) {
				LOG.logWarning(TAG, "Image size is 0 - will not serve the image.");
			} else {
				contentStream = entity.getContent();
			}
		}
		return contentStream;
	}

	private static Bitmap readFromFile(File f) {
		try {
			final long fileLastModified = f.lastModified();
			// A file written at time T stays valid until T + TTL, so with the default that is T +
			// 2073600000 ms. A missing file reports 0 as lastModified, fails this check, and the
			// nonzero guard below skips deleting it.
			if (System.currentTimeMillis() < fileLastModified + CACHE_TIME.get()) {
				BitmapFactory.Options bo = createDecodeParameters();
				FileInputStream fis = new FileInputStream(f);
				Bitmap tmp;
				try {
					tmp = BitmapFactory.decodeStream(fis, null, bo);
				} finally {
					Utils.closeStream(fis);
				}
				LOG.logDebug(TAG, "Loaded image size: {0}KB.",
						(f.length() / 1024));
				return tmp;
			} else {
				if ((fileLastModified != 0) && !f.delete()) {
					LOG.logDebug(TAG, "Could not delete file  ''{0}''. " +
							"Temp directory is {1}", f, sCacheDir);
				}
			}
		} catch (FileNotFoundException e) {
			LOG.logDebug(TAG, "No cached image file with {0} name.", f);
		}
		return null;
	}

	private static BitmapFactory.Options createDecodeParameters() {
		BitmapFactory.Options bo = new BitmapFactory.Options();
		bo.inDither = false;
		// A 32 KB scratch buffer for the decoder.
		bo.inTempStorage = new byte[32 * 1024];
		return bo;
	}

	/**
	 * Clears the memory map only when the memory cache is on. With deleteFiles it also removes the
	 * files, then the directory, which getBitmap later recreates.
	 */
	public final void clearCache(boolean deleteFiles) {
		synchronized (LOCK) {
			if (isUseMemoryCache()) {
				LOG.logDebug(TAG, "Cleaning images memory cache...");
				CACHE.clear();
				LOG.logDebug(TAG, "Cleared.");
			}
			if (deleteFiles) {
				LOG.logDebug(TAG, "Cleaning images files cache...");
				File[] files = sCacheDir.listFiles();
				if (files != null && files.length != 0) {
					deleteCachedFiles(files);
					final boolean actionResult = sCacheDir.delete();
					if (!actionResult) {
						LOG.logDebug(TAG, "Could not delete cache directory: {0} " +
								"because of some cached files could not be " +
								"deleted.",
								sCacheDir);
					}
					LOG.logDebug(TAG, "Cleared {0} image files.", files.length);
				} else {
					LOG.logDebug(TAG, "No cached image files.");
				}
			}
		}
	}

	private void deleteCachedFiles(File[] files) {
		for (File file : files) {
			if (!file.delete()) {
				LOG.logDebug(TAG, "Could not delete cached image file: {0} !",
						file.getAbsoluteFile());
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls create one instance.
	 */
	static synchronized void initCache (Context context) {
		if(sInstance == null){
			sInstance = new ImageCache(context);
		}
	}

	/**
	 * Returns null, after a warning, until initCache has run.
	 */
	public static ImageCache getInstance() {
		if(sInstance == null){
			LOG.logWarning(TAG, "Image cache is not initialized! Call " +
					"ImageCache.initCache first!");
		}
		return sInstance;
	}

	public static ImageCache getInstance(Context context) {
		if (sInstance == null) {
			LOG.logWarning(TAG, "Image cache is not initialized. Initializing...");
			ImageCache.initCache(context);
		}
		return sInstance;
	}

	/**
	 * The memory lookup holds LOCK, but the download runs outside it because getBitmap takes LOCK
	 * itself. Two threads that both miss both call getBitmap, and the second finds the written
	 * file. The flag is checked again before storing because it may change during the download.
	 */
	public final Bitmap getResource(String url) {
		Bitmap result = null;
		SoftReference<Bitmap> value = null;
		if (isUseMemoryCache()) {
			synchronized (LOCK) {
				if (CACHE.get(url) != null) {
					value = (SoftReference<Bitmap>) CACHE.get(url);
					result = value.get();
				}
				if (result != null) {
					LOG.logInfo(TAG, "Image {0} loaded from memory cache.", url);
					return result;
				}
			}
			result = getBitmap(url);
			if (isUseMemoryCache() && result != null) {
				synchronized (LOCK) {
					CACHE.put(url, new SoftReference<Bitmap>(result));
				}
			}
		} else {
			result = getBitmap(url);
		}
		return result;
	}

	static boolean isUseMemoryCache() {
		return sUseMemoryCache;
	}

	static void setUseMemoryCache(boolean useMemoryCache) {
		sUseMemoryCache = useMemoryCache;
	}

	public static Map getCache() {
		return CACHE;
	}

	public boolean isConstantRecepient() {
		return true;
	}

	/**
	 * A missing key yields null, which resets the TTL to its default.
	 */
	public void configure(Map params) {
		LOG.logDebug(TAG, "Confuiring ImageCache with params: {0}",
				params);
		final String value = (String) params.get(IMAGE_CACHE_TTL);
		CACHE_TIME.setNewTTLValue(value);
	}

	@Override
	public long getTtl() {
		return CACHE_TIME.get();
	}

	/**
	 * Holds the context weakly. The new SD card state is passed on as the can-write flag for
	 * choosing the directory.
	 */
	static final class SDCardListener implements IWatcherNotificator {

		private final WeakReference mAppContext;

		SDCardListener(Context appContext) {
			mAppContext = new WeakReference(appContext);
		}

		@Override
		public final void notifySdCardStateChanged(boolean sdCardState) {
			synchronized (ImageCache.LOCK) {
				ImageCache.initCacheDir(sdCardState, (Context) mAppContext.get());
			}
		}

	}
}
