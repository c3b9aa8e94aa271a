package com.rentavik.lib.component.networkcomponent.rentavik.video;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.rentavik.lib.cache.IAdCache;
import com.rentavik.lib.component.networkcomponent.rentavik.DayBasedCacheTimer;
import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.network.request.SingleHostRequest;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.service.SdCardWatchingService.IWatcherNotificator;
import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.service.ServerConfigurationService.IServerConfigurable;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpEntity;

/**
 * Class for caching video files.
 */
public final class VideoCache implements IAdCache, IServerConfigurable {

    /** Default TTL for cached media files in milliseconds. */
    private static final long DEFAULT_TIME_TO_LIVE = 14515200000L;

    /** Default video cache size limit (in bytes). */
    private static final int DEFAULT_CACHE_SIZE_LIMIT = 50 * 1024 * 1024;

    /**
     * Amount of bytes which is collected in memory before being written to
     * disk.
     */
    private static final int WRITE_CHUNK = 50 * 1024;

    /** Name of directory for store cached video files. */
    private static final String RENTAVIK_VIDEO_CACHE_DIR_NAME = "rentavikVideoCache";

    /** Log tag. */
    private static final String TAG = "VideoCache";

    /** Logger. */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /** Singleton instance. */
    private static VideoCache sInstance;

    /** Defines time when cache is expired. */
    private static final DayBasedCacheTimer CACHE_TIME = new DayBasedCacheTimer(DEFAULT_TIME_TO_LIVE);
    
    /** Key to get video cache size from server configuration. */
    private static final String VIDEO_CACHE_SIZE = "videocachesize";
    
    /** Key to get video cache TTL from server configuration. */
    private static final String VIDEO_CACHE_TTL = "videocachettl";

    /** Max size of cache (in bytes). */
    private static final AtomicLong CACHE_SIZE = new AtomicLong(DEFAULT_CACHE_SIZE_LIMIT);

    /** URIs of files, downloading now. */
    static final Set LOADING_FILES = Collections.synchronizedSet(new HashSet());

    /** Current cache dir. Null means there is a problem with SD card. */
    static volatile File sCacheDir;

    /** Video cache files comparator. */
    private static final Comparator FILE_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(final File left, final File right) {
            long leftLastValue = left.lastModified();
            long rightLastValue = right.lastModified();
            // Compares explicitly instead of subtracting, because casting a long difference to int
            // could flip the sign. A newer left file gives a positive result, which yields
            // ascending order.
            return leftLastValue > rightLastValue ? 1 : (leftLastValue == rightLastValue ? 0 : -1);
        }
    };

    /** Listener for video cache downloading process. */
    private IVideoCacheListener mListener;

    /**
     * Constructor.
     * 
     * @param context
     *            relative application context.
     */
    private VideoCache(Context context) {
        // Registers for server configuration before the directory is set up, so configure may run
        // at any time after this.
        ServerConfigurationService.addRecipient(this);
        boolean mounted = Utils.canWriteToSDCard();
        // Only the application context is kept, so the listener does not hold an Activity.
        Context appContext = context.getApplicationContext();
        initCacheDir(mounted, appContext);
        SdCardWatchingService.addNotificationListener(new SDCardListener(appContext));
    }

    /**
     * Preloads resource to cache.
     * 
     * @param uri
     *            link to the video that need to be loaded to cache.
     */
    public final void cacheVideo(String uri) {
        // The URI is registered before the task starts, so isLoadingNow and hasFileInCache see it
        // at once. VideoFetchTask removes it after the download attempt.
        LOADING_FILES.add(uri);
        new VideoFetchTask(this, uri, TAG).execute();
    }

    /**
     * Initialize cache directory according to SD card availability.
     * 
     * @param available
     *            true if SD card is mounted now and false otherwise.
     * @param appContext
     *            application context.
     */
    static void initCacheDir(final boolean available, final Context appContext) {
        // With no context, the card event is ignored and the current directory is kept.
        if (null != appContext) {
            if (available) {
                sCacheDir = new File(Environment.getExternalStorageDirectory(), RENTAVIK_VIDEO_CACHE_DIR_NAME);
                LOG.logDebug(TAG, "Video cache directory is : {0}", sCacheDir);
            } else {
                // A null directory disables caching and makes checkInterrupted abort any download
                // in progress.
                sCacheDir = null;
                LOG.logDebug(TAG, "SD card is unavalable, video precache is disabled.");
            }

            // Creates the directory first, then clears leftover underscore files from downloads
            // that never finished.
            createCacheDirectoryIfNeed();
            removeChunks();
        }
    }

    @Override
    public File getCacheDir() {
        return sCacheDir;
    }

    /**
     * Removes chunks that could be not deleted because of RAM or SD card
     * crashes.
     */
    private static synchronized void removeChunks() {
        if (null != sCacheDir) {
            File[] chunks = sCacheDir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    return filename.startsWith("_");
                }
            });

            if (chunks != null && chunks.length != 0) {
                for (File child : chunks) {
                    if (!child.isDirectory()) {
                        LOG.logDebug(TAG, "Erasing corrupted video file  {0}", child);
                        if (!child.delete()) {
                            LOG.logError(TAG, "Failed to erase corrupted video file  {0}", child);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks if the given file is cached.
     * 
     * @param uri
     *            - url of video file.
     * @return absolute path of the cached file or null if it is not cached.
     */
    public final String hasFileInCache(String uri) {
        String result = null;

        if (null == sCacheDir) {
            // SD card is unavailable
            LOG.logInfo(TAG, "SD card is unavailable.");
        } else {
            // The cache file name is the decimal hash code of the URI, so any two URIs with equal
            // hash codes share one file.
            String fname = String.valueOf(uri.hashCode());
            createCacheDirectoryIfNeed();
            File cachedFile = new File(sCacheDir, fname);

            // A URI that is still in LOADING_FILES is reported as not cached, even if a finished
            // file from an earlier download exists.
            if (checkFileExistsAndActual(cachedFile, uri) && !LOADING_FILES.contains(uri)) {
                LOG.logInfo(TAG, "Video {0} exists in file cache.", uri);
                result = cachedFile.getAbsolutePath();
            }
        }
        return result;
    }

    /**
     * Creates cache directory if need.
     */
    private static void createCacheDirectoryIfNeed() {
        if (null != sCacheDir && !sCacheDir.exists()) {
            sCacheDir.mkdirs();
        }
    }

    /**
     * Downloads video file from the given url to cache.
     * 
     * @param mediaFileURL
     *            - url of video file
     */
    private void getVideoPath(String mediaFileURL) {
        if (null == sCacheDir) {
            // SD card is unavailable
            LOG.logInfo(TAG, "SD card is unavailable.");
        } else {
            // The download goes to a name with a leading underscore. That prefix marks an
            // incomplete file: removeChunks deletes such files at startup, eviction skips them,
            // and the rename below strips the prefix only after the download ends. A negative hash
            // gives, for example, "_-123", which becomes "-123" and so matches the name built in
            // hasFileInCache.
            String fname = String.valueOf("_" + mediaFileURL.hashCode());
            createCacheDirectoryIfNeed();
            File cachedVideo = new File(sCacheDir, fname);

            try {
                // downloadVideo is synchronized on this instance, so downloads run one at a time
                // and this thread may block here.
                LOG.logInfo(TAG, "Waiting turn to load video {0}...", mediaFileURL);
                downloadVideo(mediaFileURL, cachedVideo);

                File completedCache = rename(cachedVideo, cachedVideo.getName().substring(1));
                LOG.logInfo(TAG, "{0} {1}KB loaded.", mediaFileURL, completedCache.length() / 1024);
            } catch (SocketTimeoutException e) {
                LOG.logError(TAG, "Could not read video data in specified {0} timeout!",
                        TimeoutManager.getConnectTimeout());
            } catch (IOException e) {
                LOG.logError(TAG, "IO Exception.\n {0}", Log.getStackTraceString(e));
            } catch (InsufficientSpaceException e) {
                LOG.logError(TAG, "{0} {1}", mediaFileURL, e.getMessage());
            } catch (Exception e) {
                LOG.logError(TAG, Log.getStackTraceString(e));
            }

            notifyEnd(mediaFileURL);
        }
    }

    /**
     * Return if given URL is loading now or not.
     * 
     * @param uri
     *            - url of video that need to check for load state.
     * @return true if given URL is loading now.
     */
    public final boolean isLoadingNow(final String uri) {
        return LOADING_FILES.contains(uri);
    }

    /**
     * 
     * Downloads video file and saves it to SD card.
     * 
     * @param uri
     *            url of video file
     * @param file
     *            responding file on SD card.
     * @throws SocketTimeoutException
     *             if no data got since soTimeout.
     */
    private synchronized void downloadVideo(final String uri, final File file) throws IOException,
            InsufficientSpaceException {
        InputStream inputStream = null;
        try {
            LOG.logInfo(TAG, "Video {0} is loading from internet.", uri);
            // check if current thread is interrupted
            notifyStart(uri);
            checkInterrupted();

            // check if there is enough space on SD card
            HttpEntity entity = Utils.makeGetRequest(uri).getEntity();
            long entityContentLength = entity.getContentLength();
            LOG.logInfo(TAG, "{0} size: {1} bytes.", uri, entityContentLength);

            prepareSpace(entity, entityContentLength);

            ByteArrayOutputStream baos = new ByteArrayOutputStream(WRITE_CHUNK);
            inputStream = entity.getContent();
            // The read buffer is 10240 bytes (51200 / 5). Data is flushed to disk once 51200 bytes
            // are collected, so a full-speed download writes about every five reads.
            byte[] buffer = new byte[WRITE_CHUNK / 5];
            int read = 0;
            // The loop ends when read returns -1 at end of stream. checkInterrupted runs after
            // every read, so an unmounted card stops the download within one buffer.
            while ((read = inputStream.read(buffer)) > 0) { // blocking operation
                checkInterrupted();
                baos.write(buffer, 0, read);
                if (baos.size() >= WRITE_CHUNK) {
                    writeToSd(file, baos);
                }
            }

            // Flushes the final part-chunk left after end of stream.
            if (0 != baos.size()) {
                writeToSd(file, baos);
            }

            // A size mismatch is raised as InterruptedException so the catch below deletes the
            // partial file. A response with an unknown length (-1) never matches, so it is always
            // discarded.
            if (file.length() != entityContentLength) {
                throw new InterruptedException("Downloaded filesize is incorrect! "
                        + "Source file size:" + entityContentLength + ", downloaded file size: "
                        + file.length());
            }
        } catch (InterruptedException e) {
            LOG.logInfo(TAG, "{0}\n video url: {1}", e.getMessage(), uri);

            if (!file.delete()) {
                LOG.logDebug(TAG, "Could not delete incompleted video file {0}", file);
            } else {
                LOG.logDebug(TAG, "Deleted incomplete video file {0}", file);
            }
            throw new IOException(e.getMessage());
        } catch (IOException e) {
            if (!file.delete()) {
                LOG.logDebug(TAG, "Could not delete incompleted video file {0}", file);
            }
            throw e;
        } finally {
            Utils.closeStream(inputStream);
        }
    }

    /**
     * Notifies external listener about download begin.
     * 
     * @param uri
     *            uri of downloaded element.
     */
    private void notifyStart(String uri) {
        LOG.logDebug(TAG, "Start downloading notification: {0}", uri);

        if (mListener != null) {
            mListener.downloadStarted(uri);
        }
    }

    /**
     * Notifies external listener about download end.
     *
     * @param uri
     *            uri of downloaded element.
     */
    private void notifyEnd(String uri) {
        LOG.logDebug(TAG, "End downloading notification: {0}", uri);

        if (mListener != null) {
            mListener.downloadFinished(uri);
        }
    }

    /**
     * Checks if free space are sufficient to store content from given entity..
     * 
     * @param entity
     *            - object that contain downloading content.
     * @param entityContentLength
     *            - lentgth of provided content.
     * @throws InterruptedException
     *             - if loading operation was canceled.
     * @throws InsufficientSpaceException
     *             - if there is no enough free space on SD card to store
     *             content from given entity.
     */
    private static void prepareSpace(final HttpEntity entity, final long entityContentLength) throws
            InsufficientSpaceException, InterruptedException {
        checkInterrupted();
        freeUpSpaceIfNeed(entityContentLength);

        hasEnoghSpaceOnSd(entity);
    }

    /**
     * Writes given out stream to file.
     * 
     * @param file
     *            - destination file.
     * @param baos
     *            - source stream.
     * @throws InterruptedException
     *             - if process was canceled.
     * @throws IOException
     *             - if somethig wrong with I/O.
     */
    private static void writeToSd(final File file, ByteArrayOutputStream baos) throws
            IOException, InterruptedException {
        checkInterrupted();
        // The file is opened in append mode, so each chunk extends the file. Any stale file under
        // the same underscore name would also be appended to.
        FileOutputStream fos = new FileOutputStream(file, true);
        try {
            fos.write(baos.toByteArray());
            // The buffer is reset after each write so the next chunk starts empty and no bytes are
            // written twice.
            baos.reset();
        } finally {
            fos.close();
        }
    }

    /**
     * Checks if enough space on sd card. Throws InsufficientSpaceException.
     * 
     * @param entity
     *            http entity.
     */
    private static void hasEnoghSpaceOnSd(HttpEntity entity) throws InsufficientSpaceException {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long vailableBlockCount = stat.getAvailableBlocks();

        long availableBytes = blockSize * vailableBlockCount;
        // A length of -1 (unknown) always passes this check.
        if (entity.getContentLength() > availableBytes) {
            throw new InsufficientSpaceException(
                    "Not enough space on sd card to precache video file. "
                            + "File size: " + entity.getContentLength() / 1024
                            + " KB, available: " + availableBytes / 1024
                            + " KB.");
        }
    }

    /**
     * Renames file on SD card.
     * 
     * @param file
     *            the file
     * @param uri
     *            the uri
     * 
     * @return the file
     */
    private static File rename(File file, String uri) {
        File newFile = new File(sCacheDir, uri);
        // The result of renameTo is not checked. The returned File names the target either way.
        file.renameTo(newFile);
        return newFile;
    }

    /**
     * Free SD card space if there is no free space to load new video file.
     * 
     * @param newFileSize
     *            - new file size to estimate free space on SD card.
     * @throws InterruptedException
     *             is case when process was interrupted.
     * @throws InsufficientSpaceException
     *             is case if video is bigger than SD card can store.
     */
    private static void freeUpSpaceIfNeed(long newFileSize) throws InsufficientSpaceException,
            InterruptedException {

        long limit = CACHE_SIZE.get();
        // A file larger than the whole limit is refused before anything is deleted.
        if (newFileSize > limit) {
            throw new InsufficientSpaceException("File is too big to fit cache limit");
        }
        // For example, with a 50 MB limit, 45 MB already stored and an 8 MB new file, needToFree
        // is 3 MB. Underscore files are counted here even though they are never evicted.
        long needToFree = (dirSize(sCacheDir) + newFileSize) - limit;

        if (needToFree > 0) {
            checkInterrupted();
            // In-progress underscore files are left out, so eviction never deletes a file that is
            // being written.
            List files = Arrays.asList(sCacheDir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    return !filename.startsWith("_");
                }
            }));

            // Sorts by last-modified time, ascending, so the oldest files are deleted first.
            Collections.sort(files, FILE_COMPARATOR);

            LOG.logDebug(TAG,
                    "Cleaning up oldest cached video to free up space to cache new file...");
            long freed = 0;
            for (Iterator i = files.iterator(); i.hasNext();) {
                File file = (File) i.next();
                if (file.isFile()) {
                    freed += file.length();
                    LOG.logDebug(TAG, "File: {0}, size {1}", file.getAbsolutePath(), file.length());
                    LOG.logDebug(TAG, "Fred up {0}, need to free: {1}", freed, needToFree);
                    if (!file.delete()) {
                        LOG.logWarning(TAG, "Could not delete cached video file {0}", file);
                    } else {
                        LOG.logDebug(TAG, "Deleted cached video file {0}", file);
                    }
                } else {
                    continue;
                }

                // Stops as soon as the counted bytes cover needToFree. A file's size is counted
                // before its delete is attempted.
                if (freed >= needToFree) {
                    break;
                }
            }
        }
    }

    /**
     * Gets total size of directory.
     * 
     * @param dir
     *            - checked directory.
     * @return the value of size.
     */
    private static long dirSize(File dir) {
        long result = 0;
        if (dir != null) {
            File[] fileList = dir.listFiles();
            // The recursion sums nested directories, so the total covers everything under the
            // cache directory.
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
        }
        return result; // return the file size
    }

    /**
     * Checks whether downloading should be interrupted. Interruption means
     * that SD card is unmounted durig file download.
     * 
     * @throws InterruptedException
     *             in case when there is no cache directory.
     */
    private static void checkInterrupted() throws InterruptedException {
        // sCacheDir is volatile, so a change made by the SD card listener thread is seen by the
        // download thread at its next check.
        if (null == sCacheDir) {
            throw new InterruptedException("Video downloading thread interrupted.");
        }
    }

    
    /**
     * Checks whether the file exists and is actual now.
     * 
     * @param cachedFile
     *            - the filr should be checked.
     * @param uriString
     *            - url of file.
     * @return true is file, exists and is actual. Othervise - false.
     */
    private static boolean checkFileExistsAndActual(File cachedFile, String uriString) {
        boolean result = false;
        // This is read before the existence check. It is 0 when the file is missing, and the guard
        // at the delete relies on that.
        long fileLastModifiedDate = cachedFile.lastModified();

        if (cachedFile.exists()) {
            long now = System.currentTimeMillis();
            // A file is valid while now is earlier than its last-modified time plus the TTL. Once
            // expired, it is deleted so the next fetch writes a fresh copy.
            if (now < (fileLastModifiedDate + CACHE_TIME.get())) {
                result = true;
            } else {
                // Skips the delete when the modification time could not be read.
                if (fileLastModifiedDate != 0 && !cachedFile.delete()) {
                    LOG.logDebug(TAG,
                            "Could not delete state video file "
                                    + " ''{0}''. Temp directory is {1}",
                            cachedFile, sCacheDir);
                }
            }
        } else {
            LOG.logDebug(TAG, "No cached video file for {0} url.", uriString);
        }
        return result;
    }


    /**
     * Initializes cache.
     * 
     * @param context
     *            relative context.
     */
    static synchronized void initCache(final Context context) {
        // Synchronized so that concurrent first calls create only one instance.
        if (null == sInstance) {
            sInstance = new VideoCache(context);
        }
    }

    /**
     * Retrieves instance of {@code VideoCache}. Method expects non-null value so
     * need to call {@code initCache} at first.
     * 
     * @return instance of {@code VideoCache}
     */
    public static VideoCache getInstance() {
        if (null == sInstance) {
            LOG.logWarning(TAG, "Video cache is not initialized! "
                    + "Call VideoCache.initCache first!");
        }
        return sInstance;
    }

    /**
     * Retrieves instance of {@code VideoCache}. Method initializes VideoCache
     * if required. Param {@code context} is ignored in case when VideoCache
     * instance is already created.
     * 
     * @param context
     *            - application's context
     * 
     * @return instance of {@code VideoCache}
     */
    public static VideoCache getInstance(final Context context) {
        if (null == sInstance) {
            LOG.logWarning(TAG, "Video cache is not initialized. Initializing...");
            initCache(context);
        }
        return sInstance;
    }

    @Override
    public String getResource(final String mediaFileURL) {
        getVideoPath(mediaFileURL);
        // The result is the file left on disk, not a return value. Callers look it up with
        // hasFileInCache.
        return null;
    }

    /**
     * Gets cache downloading process listener.
     * 
     * @return instance of IVideoCacheListener if it was previously set or null
     *         otherwise.
     */
    public IVideoCacheListener getListener() {
        return mListener;
    }

    /**
     * Sets listener for video downloading process.
     * 
     * @param listener
     *            - listener instance.
     */
    public void setListener(final IVideoCacheListener listener) {
        mListener = listener;
    }

    @Override
    public void configure(final Map configuration) {
        LOG.logDebug(TAG, "Confuiring VideoCache with params: {0}", configuration);
        String videoCacheTTLRaw = (String) configuration.get(VIDEO_CACHE_TTL);
        CACHE_TIME.setNewTTLValue(videoCacheTTLRaw);
        
        String newCacheSize = (String) configuration.get(VIDEO_CACHE_SIZE);
        if (null != newCacheSize) {
            tryToSetNewCacheSize(newCacheSize);
        } else {
            LOG.logInfo(TAG, "No value for cache in config from server, setting default value {0}bytes", DEFAULT_CACHE_SIZE_LIMIT);
            CACHE_SIZE.set(DEFAULT_CACHE_SIZE_LIMIT);
        }
    }

    /**
     * Tries to set new video cache size taken from {@code newCacheSize} string
     * which represents a number of MB to allocate for video caching.
     * 
     * @param newCacheSize
     *            string representation of new cache size in MB
     */
    private void tryToSetNewCacheSize(String newCacheSize) {
        // -1 is the fallback for an unparsable value, so it lands in the warning branch and the
        // current size is kept.
        Integer cacheSizeMb = Utils.getIntValue(newCacheSize, -1);
        
        if (cacheSizeMb >= 0) {
            // Converts megabytes to bytes; for example, 20 gives 20971520. Zero is accepted, and
            // then every non-empty file exceeds the limit and is refused.
            CACHE_SIZE.set((long) cacheSizeMb * 1024 * 1024);
            LOG.logInfo(TAG, "New value for video cache size was set {0} MB.", cacheSizeMb);
        } else {
            LOG.logWarning(TAG, "Invalid new value for video cache size {0}, ignoring.",
                    newCacheSize);
        }
    }

    @Override
    public boolean isConstantRecepient() {
        return true;
    }

    @Override
    public long getTtl() {
        return CACHE_TIME.get();
    }

    /**
     * Listener for video caching process state.
     */
    public interface IVideoCacheListener {
        /**
         * Called whet video caching process starts.
         * 
         * @param uri
         *                uri of cached video.
         */
        void downloadStarted(String uri);

        /**
         * Called whet video caching process done.
         * 
         * @param uri
         *                uri of cached video.
         */
        void downloadFinished(String uri);
    }

    /**
     * Exception that raises if available space on SD card is not enough for
     * storing loading video.
     */
    static final class InsufficientSpaceException extends Exception {

        private static final long serialVersionUID = 7474804330225465429L;

        /** message to show. */
        private final String mMessage;

        /**
         * Constructor.
         * 
         * @param message
         *            - message to show.
         */
        InsufficientSpaceException(final String message) {
            mMessage = message;
        }

        @Override
        public String getMessage() {
            return mMessage;
        }
    }
    
    /**
     * Receives notification events from {@code SdCardWatchingService} about sd card state change
     */
    static final class SDCardListener implements IWatcherNotificator {
        /** Weak reference to application context. */
        private final WeakReference mAppContext;

        /**
         * Constructor.
         * 
         * @param appContext
         *                - application context.
         */
        SDCardListener(final Context appContext) {
            // If the context has been collected, get() returns null and initCacheDir ignores the
            // event.
            mAppContext = new WeakReference(appContext);
        }

        @Override
        public void notifySdCardStateChanged(boolean isMounted) {
            initCacheDir(isMounted, (Context) mAppContext.get());
        }
    }
    
    /**
     * A task that fetches a video via VideoCache and removes it from set of currently loading files
     * 
     */
    static final class VideoFetchTask extends SingleHostRequest {
        /** Video cache w/c instance to fetch video from */
        final VideoCache cache;

        /**
         * Creates new {@code VideoFethTask}
         * 
         * @param cache
         *            instance of {@code VideoCache} to work with
         * @param uri
         *            uri of resource to fetch
         * @param tag
         *            request tag
         */
        VideoFetchTask(VideoCache cache, String uri, String tag) {
            super(uri, tag);
            this.cache = cache;
        }

        @Override
		protected String makeRequest() {
            String result = null;
            if (RequestManager.isOnline() && !isAborted()) {
                setWorkerThread(Thread.currentThread());
                cache.getResource(getUri());
            }
            // Removed after the attempt, whether the download succeeded, failed or was skipped.
            LOADING_FILES.remove(getUri());
            return result;
        }
    }
}
