/*
 * Keeps a level-two host IP list for one host provider, backed by a private app file treated as
 * fresh for one day after its last change. getIpList fills the in-memory list from that file when
 * the list is empty; when the file yields nothing, or a loaded list's file has gone stale, it
 * returns an empty list and sends a request. mInProgress stops a second request while one is
 * pending. The success callback writes the response to the file and clears the flag, so a later
 * getIpList can read the new list; failure callbacks only clear the flag.
 */
package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.network.request.RequestManager.RequestDataObject;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class IpDownloader {

    final static LoggerExt LOG = LoggerExt.getInstance();

    private static final String TAG = "IpDownloader";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in int arithmetic before widening to
     * long.
     */
    private static final long MILLISEC_IN_DAY = 1000 * 60 * 60 * 24;
    /**
     * Used as the no-data result by readList and getIpList.
     */
    private static final List EMPTY_ARRAY_LIST = new ArrayList();

    private final IHostProvider mHostProvider;

    private Context mContext;
    private final List mIpList;
    private File mCacheFile;

    /**
     * Volatile because the request callback writes it and getIpList reads it, possibly on
     * different threads.
     */
    volatile boolean mInProgress;

    final String mFileName;
    final String mUri;

    IpDownloader(Context context, String fileName, String uri, IHostProvider hostProvider) {
        mFileName = fileName;
        mUri = uri;
        mHostProvider = hostProvider;
        mIpList = new ArrayList();
        // With a null context every later file read, write and freshness check only logs or
        // returns empty.
        if (context != null) {
            mContext = context.getApplicationContext();
        } else {
            LOG.logInfo(TAG, "Can't run server list update with null context.");
        }
    }

    /**
     * Receives the raw response body; an empty string or "[]" is not written, so the previous
     * cache file and its timestamp stay as they were.
     */
    final void saveIPsToFile(String content) {
        try {
            if (!content.equals("") && !content.equals("[]")) {
                if (mContext != null) {
                    FileOutputStream fos = mContext.openFileOutput(mFileName,
                        Context.MODE_PRIVATE);
                    OutputStreamWriter out = new OutputStreamWriter(fos);
                    out.write(content);
                    out.flush();
                    out.close();
                    // Remembering the file lets loadIpsIfNeed date freshness from this write.
                    mCacheFile = mContext.getFileStreamPath(mFileName);
                } else {
                    LOG.logInfo(TAG, "Can't save ip addresses with null context passed. " +
                        "Call updateList first!");
                }
            } else {
                LOG.logInfo(TAG, "Can't save ip addresses because of the servers list is empty!");
            }
        } catch (IOException e) {
            LOG.logThrowable(TAG, e);
        }
        // Cleared on every path, including write errors, so a later stale check can send a new
        // request.
        mInProgress = false;
    }

    /**
     * Only reached while mIpList is empty, so adding the file's entries cannot double them. It
     * returns mIpList itself rather than a copy; when the file yields nothing it may start a
     * download and returns the still-empty list.
     */
    private List readCachedList() {
        List result = readList();
        if (!result.isEmpty()) {
            LOG.logDebug(TAG, "Retrieved {0} from cache ip file.", result);
            mIpList.addAll(result);
        } else {
            //if the file is stale than show empty list and download actual IP list
            loadIpsIfNeed();

            LOG.logDebug(TAG, "Retrieved {0} because of stale ip file.", EMPTY_ARRAY_LIST);
        }
        return mIpList;
    }

    /**
     * Reads the whole file in 1024-char chunks and parses it as a JSON list of strings; a missing
     * file throws FileNotFoundException, an IOException, so the empty default is returned.
     */
    private List readList() {
        List retVal = EMPTY_ARRAY_LIST;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        try {
            if (mContext != null) {
                fis = mContext.openFileInput(mFileName);
                isr = new InputStreamReader(fis);
                final char[] charBuffer = new char[1024];
                final StringBuilder sb = new StringBuilder();
                int count;
                while ((count = isr.read(charBuffer)) != -1) {
                    sb.append(charBuffer, 0, count);
                }
                retVal = Utils.fromJsonToListOfStrings(sb.toString());
            } else {
                LOG.logInfo(TAG, "Can't read list of addresses with null context passed. " +
                    "Call updateList first!");
            }
        } catch (IOException e) {
            LOG.logDebug(TAG, "IP cache file not found. It might has not been created yet. " +
                "It will be automatically created with new reuqest to Rentavik server.");
        } finally {
            if (fis != null) {
                Utils.closeStream(fis);
            }
            if (isr != null) {
                Utils.closeStream(isr);
            }
        }
        return retVal;
    }

    /**
     * Returns true only when the cache file exists and is less than a day old. Example: a file
     * modified at time T expires at T + 86,400,000, so a call one millisecond later starts a
     * download. With no file, lastModified stays 0, the expiry lies in 1970, and a download is
     * always started.
     */
    private boolean loadIpsIfNeed() {
        //if Servers IP list file did not created yet or it is older than 1 day - download it from Rentavik
        boolean needToShowList;
        if (mContext != null) {
            readCacheFile(mContext);

            long lastModifiedDate = 0L;
            if (mCacheFile != null) {
                lastModifiedDate = mCacheFile.lastModified();
            }

            final long invalidationTimeStamp = lastModifiedDate + MILLISEC_IN_DAY;

            if (System.currentTimeMillis() > invalidationTimeStamp) {
                needToShowList = false;
                // Only one request runs at a time; calls made while one is pending just log.
                if (!mInProgress) {
                    LOG.logInfo(TAG, "Ip cache file is stale. Downloading actual...");
                    mInProgress = true;
                    RequestManager.makeIpListRequest(createRequestTO());
                } else {
                    LOG.logDebug(TAG, "Request of default Burslty servers is in progress...");
                }
            } else {
                needToShowList = true;
                LOG.logInfo(TAG, "Ip cache file is actual. " +
                    "Expiration date is: {0}", new Date(invalidationTimeStamp));
            }
        } else {
            needToShowList = false;
        }
        return needToShowList;
    }

    /**
     * String.class makes the callback receive the raw response body, which saveIPsToFile stores as
     * is.
     */
    private RequestDataObject createRequestTO() {
        return new RequestDataObject(mUri, null,
            HostsProviderManager.TAG, new IpListCallback(this), String.class, mHostProvider);
    }

    /**
     * On a call that reads from the file, the live internal list is returned; later fresh calls
     * return a copy.
     */
    final List getIpList() {
        LOG.logDebug(TAG, "Retrieving Burslty servers...");

        List retVal;
        if (mIpList.isEmpty()) {
            //nothing has been read yet, so try the cached ip file
            retVal = readCachedList();
        } else {
            if (loadIpsIfNeed()) {
                //if list has been read before returned it immediately
                LOG.logDebug(TAG, "Retrieved {0} from ip file cache.", mIpList);
                retVal = new ArrayList(mIpList);
            } else {
                retVal = EMPTY_ARRAY_LIST;
                // Emptying the list sends the next call back through readCachedList, which picks
                // up the new file once the download has saved it.
                mIpList.clear();
                LOG.logDebug(TAG, "Retrieved {0} because of stale ip file.", retVal);
            }
        }

        return retVal;
    }

    private void readCacheFile(Context context) {
        File tempCacheFile = context.getFileStreamPath(mFileName);
        if (tempCacheFile.exists()) {
            mCacheFile = tempCacheFile;
        }
    }

    /**
     * Static nested class holding an explicit downloader reference, so its callbacks update that
     * downloader's flag and file.
     */
    static class IpListCallback extends DefaultRequestCallback<String> {

        private final IpDownloader mIpService;

        IpListCallback(IpDownloader ipService) {
            mIpService = ipService;
        }

        @Override
        public void onFailInBackground(String reason) {
            IpDownloader.LOG.logWarning(IpDownloader.TAG, "Could not download server ip list. Using default.");
            // The file is left untouched, so the next stale check retries the download.
            mIpService.mInProgress = false;
        }

        @Override
        public void onSuccessInBackground(String content) {
            mIpService.saveIPsToFile(content);
        }

        @Override
        public void onNoConnection() {
            // Same as a failure: only the flag is reset so a later call can retry.
            mIpService.mInProgress = false;
        }
    }
}
