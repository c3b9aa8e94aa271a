package com.rentavik.lib.network.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.rentavik.lib.downloadtracker.TrackDownloadRequest;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.cookie.ICookieRequest;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.service.IHostProvider;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the library's requests to the ad server. A manager per view keeps that view's last
 * response, so a failed ad request can replay it.
 */
public class RequestManager {

    private static final String TAG = "RequestManager";

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static Context sContext;

    /** Views told when the connection comes back. */
    private static final List<RentavikView> NETWORK_WATCHERS = new ArrayList<RentavikView>();

    private static BroadcastReceiver sNetworkReceiver;

    private final ResponseSaver mResponseSaver;

    public RequestManager(final Context context, final String viewId) {
        mResponseSaver = new ResponseSaver(context, viewId);
    }

    public static synchronized void initRquestManager(final Context context) {
        if (sContext == null) {
            sContext = context.getApplicationContext();
        }
    }

    // the receiver is taken off the context it was registered on
    private static Context sReceiverContext;

    private static Context getContext() {
        return sContext != null ? sContext : Utils.getApplicationContext();
    }

    private static NetworkInfo getActiveNetwork() {
        final Context context = getContext();
        if (context == null) {
            return null;
        }
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * @return whether a network is connected; true when the library has no context to ask with
     */
    public static boolean isOnline() {
        if (getContext() == null) {
            return true;
        }
        final NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public static ConnectionInfo getConnectionInfo() {
        final NetworkInfo info = getActiveNetwork();
        return info == null ? new ConnectionInfo(null, "") : new ConnectionInfo(Integer.valueOf(info.getType()),
                info.getSubtypeName());
    }

    /**
     * Watched views get a delayed request when the connection comes back.
     */
    public static void addToNetworkStateWatcher(final RentavikView view) {
        synchronized (NETWORK_WATCHERS) {
            if (!NETWORK_WATCHERS.contains(view)) {
                NETWORK_WATCHERS.add(view);
            }
            final Context context = getContext();
            if (sNetworkReceiver == null && context != null) {
                sNetworkReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context c, final Intent intent) {
                        if (isOnline()) {
                            final List<RentavikView> views;
                            synchronized (NETWORK_WATCHERS) {
                                views = new ArrayList<RentavikView>(NETWORK_WATCHERS);
                            }
                            for (final RentavikView watched : views) {
                                watched.startDelayedRequest();
                            }
                        }
                    }
                };
                context.registerReceiver(sNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                sReceiverContext = context;
            }
        }
    }

    public static void removeFromNetworkStateWatcher(final RentavikView view) {
        synchronized (NETWORK_WATCHERS) {
            NETWORK_WATCHERS.remove(view);
            if (NETWORK_WATCHERS.isEmpty() && sNetworkReceiver != null) {
                sReceiverContext.unregisterReceiver(sNetworkReceiver);
                sNetworkReceiver = null;
            }
        }
    }

    public ResponseSaver getResponseSaver() {
        return mResponseSaver;
    }

    /**
     * Sends an ad request. When every host fails and the saved last response may be loaded, that
     * response is handed to the callback instead, marked as loaded from cache.
     */
    public IAbortableRequest makeAdRequest(final RequestDataObject request) {
        final IRequestCallback callback = new DefaultRequestCallbackWrapper(request.mCallback) {
            private ResponseBean mCached;

            @Override
            public void onFailInBackground(final Object result) {
                final Object saved = mResponseSaver.loadLastResponse();
                if (saved instanceof ResponseBean) {
                    mCached = (ResponseBean) saved;
                    mCached.setIsLoadedFromCache(true);
                    LOG.logInfo(TAG, "Server is not available. Using the saved last response.");
                    super.onSuccessInBackground(mCached);
                } else {
                    super.onFailInBackground(result);
                }
            }

            @Override
            public void onFailUi(final Object result) {
                if (mCached != null) {
                    super.onSuccessUi(mCached);
                } else {
                    super.onFailUi(result);
                }
            }
        };
        return makeAdRequest(new RequestDataObject(request.mUri, request.mData, request.mViewId, callback,
                request.mTargetClass, request.mHostProvider), true);
    }

    /**
     * Posts the request's data to its uri on the hosts in turn.
     *
     * @param canBeAborted whether hiding or destroying the view may stop the request
     * @return the running task, or null when offline (the callback then gets onNoConnection)
     */
    public static AbortableAsyncTask makeAdRequest(final RequestDataObject request, final boolean canBeAborted) {
        final RentavikRequestTask task = new RentavikRequestTask(request.mData, request.mUri,
                request.mTargetClass, request.mViewId);
        task.setCanBeAborted(canBeAborted);
        return execute(task, request);
    }

    public static AbortableAsyncTask makeIpListRequest(final RequestDataObject request) {
        return execute(new DownloadServerListTask(request.mData, request.mUri, request.mTargetClass,
                request.mViewId), request);
    }

    private static AbortableAsyncTask execute(final RentavikRequestTask task, final RequestDataObject request) {
        if (request.mHostProvider != null) {
            task.setHostProvider(request.mHostProvider);
        }
        if (!isOnline()) {
            LOG.logInfo(TAG, "No network connection. Request to {0} is not sent.", request.mUri);
            if (request.mCallback != null) {
                request.mCallback.onNoConnection();
            }
            return null;
        }
        task.setCallback(request.mCallback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return task;
    }

    /**
     * Fires a tracking url (show pixel, click-through or video callback) with a GET.
     */
    public static AbortableAsyncTask makeTrackEventRequest(final String url, final String viewId) {
        final SingleHostRequest task = new SingleHostRequest(url, viewId);
        task.setCanBeAborted(false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return task;
    }

    public static AbortableAsyncTask makeDownloadTrackRequest(final Context context, final String deviceId,
            final String tag, final IRequestCallback callback) {
        final TrackDownloadRequest task = new TrackDownloadRequest(tag, context, deviceId);
        task.setCallback(callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return task;
    }

    /**
     * What to send where, and whom to tell.
     */
    public static class RequestDataObject {
        final String mUri;
        final ICookieRequest mData;
        final String mViewId;
        final IRequestCallback mCallback;
        final Class mTargetClass;
        final IHostProvider mHostProvider;

        public RequestDataObject(final String uri, final ICookieRequest data, final String viewId,
                final IRequestCallback callback, final Class targetClass) {
            this(uri, data, viewId, callback, targetClass, null);
        }

        public RequestDataObject(final String uri, final ICookieRequest data, final String viewId,
                final IRequestCallback callback, final Class targetClass, final IHostProvider hostProvider) {
            mUri = uri;
            mData = data;
            mViewId = viewId;
            mCallback = callback;
            mTargetClass = targetClass;
            mHostProvider = hostProvider;
        }
    }

    /**
     * Type of the active connection (a ConnectivityManager TYPE_ value, null when offline) and the
     * name of its subtype.
     */
    public static class ConnectionInfo {
        private final Integer mCode;
        private final String mSubtypeName;

        ConnectionInfo(final Integer code, final String subtypeName) {
            mCode = code;
            mSubtypeName = subtypeName;
        }

        public Integer getCode() {
            return mCode;
        }

        public String getSubtipeName() {
            return mSubtypeName;
        }
    }
}
