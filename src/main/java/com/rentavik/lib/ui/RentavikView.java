package com.rentavik.lib.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.component.AdaptorCache;
import com.rentavik.lib.component.ComponentQueue;
import com.rentavik.lib.component.ComponentQueue.IQueueComponentListener;
import com.rentavik.lib.component.IAdaptorController;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor$TransactionCode;
import com.rentavik.lib.component.preinitialize.PreinitializeManager;
import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.debugging.Mapping;
import com.rentavik.lib.exception.InvalidRentavikViewStateException;
import com.rentavik.lib.feature.FeatureFactory;
import com.rentavik.lib.feature.currency.ICurrencyManager;
import com.rentavik.lib.feature.debug.IDebugBridge;
import com.rentavik.lib.feature.dtracker.IDownloadTracker;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.RequestData$Request;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.request.AbortableAsyncTask;
import com.rentavik.lib.network.request.IAbortableRequest;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.network.request.RequestManager.ConnectionInfo;
import com.rentavik.lib.network.request.RequestManager.RequestDataObject;
import com.rentavik.lib.persistance.IRentavikState;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.persistance.StateFactory;
import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.service.ServerConfigurationService.IServerConfigurable;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements rentavik banner. It requests ads from server asynchronously and
 * shows them inside of this LinearLayout.
 * 
 * You can put it anywhere in your layout.
 */

public class RentavikView extends LinearLayout implements IServerConfigurable {
    /** Rentavik tag for the LogCat. */
    private static final String TAG = RentavikView.class.getSimpleName();
    
    /** Minimal interval between two requests to server in milliseconds. */
    private static final int REQUEST_THROTTLE = 10000;
    
    /**
     * Number of constructed banners. Every constructor increments it and only destroy decrements
     * it. destroy shuts the SDK down at a count of 1, and isValidConfiguration treats a count
     * above 1 as multiple-banner mode.
     */
    private static AtomicInteger sBannerCount = new AtomicInteger(0);
    /**
     * Shared logger. It is assigned on first initialization of a view if it is
     * still null.
     */
    static LoggerExt sLog;

    final RentavikView mSelf = this;
    
    /**
     * Id of RentavikView. It is used to distinguish between multiple
     * instances of this class and give to all IAdaptor components additional information.
     */
    String mRentavikViewId;
    
    /**
     * Whether autorefresh of this banner is paused.
     */
    volatile boolean mIsPaused;
    
    /**
     * Remembering this field allows to resume view after every call of onHide() and
     * onShow() methods even if device is paused or resumed.
     * By default is true because banner is hidden at start.
     */
    boolean mIsHidden = true;
    
    /**
     * Used to send task to UI thread.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Runnable that sends next request for ad when autorefresh is on.
     */
    private final Autorefresh mRefresher = new Autorefresh(this);
    
    /**
     * It is necessary - two listeners:
     * First is provided by client
     * Second is made by SDK 
     */
    final IRentavikAdListener mInnerWrapper = new RentavikListenerWrapper(this);
    
    
    /**
     * Reference to currently shown adaptor controller. Will be null if no ad is 
     * currently displayed.
     */
    IAdaptorController mDisplayedComponent;
    
    /**
     * IAdListener assigned by client. Need this listener to provide it by 
     * getter.
     */
    IRentavikAdListener mClientListener;
    
    /**
     * Time in milliseconds that last request to server was made. It 
     * keeps SDK from too frequent queries to ads servers.
     */
    long mLastSentTime;
    
    /**
     * Whether a fullscreen ad is currently presented. If it is, showing the
     * activity again reports that fullscreen ad has been dismissed.
     */
    boolean mIsInterstitialPresents;
    
    /** This field remembers name of network that is presenting fullscreen ad. */
    String mInterstitialNetworkName;
    
    /**
     * Context, that was received during call to constructor.
     */
    final Context mContext;
    
    /**
     *  This field is used to hold waiting precached ad controller.
     */
    IAdaptorController mActiveController;
    
    /** Specifies if banner was destroyed by calling real destroy method. */    
    private boolean mIsDestroyed;

    /** Specifies, which pub id was set by setPubId. Default pub id. */
    private String mDefaultPubId;
    
    /** Specifies zone id which was set by setZoneId. Uses to set default zone id. */
    private String mDefaultZoneId;
    
    /** Specifies refresh interval from server. */
    private int mServerSideRefreshInterval;
    
    /** Stores attributes from constructor. */
    AttributeSet mAttributes;
    
    /** Represents whether current request is precache-type of request. */
    private boolean mPrecacheRequest;
    
    /** Represents default refresh interval (if 0 - autorefresh is off.) */
    int mRefreshInterval;
    
    /** 
     * Persistent state of this rentavik view.
     */
    private IRentavikState mState;

    /**
     * Same as inflating from xml without attributes.
     */
    public RentavikView(final Context context) {
        this(context, null);
    }
    
    /**
     * Constructor used when the view is inflated from xml.
     */
    public RentavikView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        
        mContext = context;
        mAttributes = attrs;
        
        // The SDK is initialized before the debug bridge and features below are read from it.
        RentavikSdk.init(context);

        setClipChildren(false);
        setClipToPadding(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        setGravity(Gravity.CENTER);
        // Every constructed view is counted, including one that is never destroyed.
        increaseBannerCount();
        
        // Sets the view id, state and request manager that every later step and public method
        // relies on.
        initializeView(context);
        
        IDebugBridge debugBridge = RentavikSdk.getDebugBridge();
        if (debugBridge != null) {
            debugBridge.setRentavikView(this);
        }
        
        // Holds the ids of components that failed to show during this view's lifetime.
        mFailedToShowComponents = new HashSet<Integer>(10);
        mRequestData = new RequestData();
        
        // mRequestData has to exist before this call. Fields that change on every request are
        // filled in prepareRequest instead.
        configureRequestData(context);
        
        IDownloadTracker dTrackFeature = FeatureFactory.getDTrackFeature();
        if (dTrackFeature != null) {
            dTrackFeature.sendDTRequestIfNeeded(context);
        }
    }
    
    /**
     * Initialize view id if it is not yet initialized and statically assign 
     * rentavik view id to display in logs
     * 
     * @param context
     */
    private void initializeView(final Context context) {
        // An id given in xml or by code is kept; only a view without one gets a generated id.
        if (getId() == NO_ID) {
            // mRentavikViewId is still null at this point, so this.hashCode() returns 31. The id is
            // therefore the inherited hash plus 31, and any int overflow wraps.
            final int id = super.hashCode() + this.hashCode();
            setId(id);
        }
        // The view is not laid out yet, so this size is normally 0 by 0, and the first onLayout
        // reports its size against it. AdSize takes height first.
        mPrevSize = new AdSize(getHeight(), getWidth());
        // Default id for single-instance mode. setRentavikViewId replaces it only while it still
        // has this value.
        mRentavikViewId = Constants.DEFAULT_VIEW_ID;
        // The first view creates the shared logger, and every later view reuses it.
        if (sLog == null) {
            sLog = LoggerExt.getInstance();
        }

        // Removed again in destroy.
        RequestManager.addToNetworkStateWatcher(this);

        // State is keyed by the view id. setRentavikViewId replaces both the state and the request
        // manager.
        mState = StateFactory.getStateObject(
                StateFactory.PREFERENCES_TYPE, mRentavikViewId, context);
        mRequestManager = new RequestManager(mContext, mRentavikViewId);
    }

    private void configureRequestData(final Context context) {
        RequestData$Request request = mRequestData.getData();
        request.setUserAgentInfo(Utils.getUserAgent(context));
        request.setBundleId(context.getPackageName());
        request.setDeviceId(Utils.getDeviceId(context));
        request.setEncDevId(Utils.encryptedDeviceId(context));
        request.setAndroidId(Utils.encryptedAndroidId(context));
        request.setAcceptLanguage(Utils.getDeviceCurrentLanguage());
        request.setEncMAC(Utils.encryptedMac());
        request.setMac(Utils.getMacSha1());
    }
    
    /** {@inheritDoc} */
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        sLog.logDebug(mRentavikViewId, "Has focus : {0}", hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Creates and returns listener for Component queue to notify BurstyView
     * about currently shown component and about disappearing of components.
     * 
     * @return listener to be injected to ComponentQueue
     */
    private IQueueComponentListener createQueueListener() {
        return new RentavikViewQueueListener(this);
    }
    
    /**
     * Restores data from persistent storage to the {@link #mRequestData} object
     * and to refresh and pause fields.
     */
    private void restoreState() {
        // Only non-null ids overwrite the request data. The intervals and the pause flag are
        // always taken from the state.
        mState.restoreState();
        final String publisherId = mState.getPublisherId();
        if (publisherId != null) {
            mRequestData.setPublisher(publisherId);
        }
        final String zoneId = mState.getZoneId();
        if (zoneId != null) {
            mRequestData.setZone(zoneId);
        }
        mRefreshInterval = mState.getRefreshInterval();
        mServerSideRefreshInterval = mState.getServerSideRefreshInterval();
        mIsPaused = mState.isPaused();
    }
    
    /**
     * Has to be used to dump RentavikView`s state into persistent storage.
     * It is saved only when both zone and publisher are set.
     */
    private void saveState() {
        // Nothing is stored until both zone and publisher are known. The server interval is taken
        // from mRefresher, because mServerSideRefreshInterval is reset to 0 once a refresh is
        // scheduled.
        if (!(mRequestData.getZone() == null || mRequestData.getPublisher() == null)) {
            mState.setPaused(mIsPaused);
            mState.setRefreshInterval(mRefreshInterval);
            mState.setServerSideRefreshInterval(mRefresher.getServerSideSessionLength());
            mState.setZoneId(mRequestData.getZone());
            mState.setPublisherId(mRequestData.getPublisher());
            mState.saveState();
        }
    }
    
    /**
     * Sets interval between server requests in seconds. In case when autorefresh
     * is on, SDK will automatically rerequest new ad every N seconds. 
     * 
     * By default there is no autorefresh. So if you want to autorefresh you have
     * two ways to turn it on:
     *  - Use integration with rentavik, set this value there and do not set it in code.
     *  - Set some valid sessionLife here by calling this method. 
     * 
     * @param sessionLife - interval between two requests to server in seconds. 
     * Values less than 10 seconds are raised to 10 seconds.
     */
    public void setDefaultSessionLife(final int sessionLife) {
        // Seconds to milliseconds: 5 becomes 5000, which is below 10000 and is raised to 10000,
        // while 30 gives 30000. Zero, negative values and products that overflow int to a negative
        // are raised to 10000 too, so only resetDefaultSessionLife turns autorefresh off.
        int sessionLifeMs = sessionLife * Constants.MILLIS;
        if (sessionLifeMs >= REQUEST_THROTTLE) {
            mRefreshInterval = sessionLifeMs;
        } else {
            mRefreshInterval = REQUEST_THROTTLE;
            sLog.logWarning(mRentavikViewId, "Interval can not be less than {0} millis!"
                    + " It was set to {0} millis.", REQUEST_THROTTLE);
        }
    }
    
    /**
     * Resets default session life regardless if it was set by server or by 
     * {@link #setDefaultSessionLife(int)} method. After this method is called,
     * only one request to server will be sent to obtain banner ad.
     */
    public void resetDefaultSessionLife() {
        // Zero turns client autorefresh off. A positive server-side interval can still schedule
        // one more refresh, because startDelayedRequest prefers it.
        this.mRefreshInterval = 0;
    }
    
    /**
     * Gets interval between two requests for banners in seconds.
     * It can be set by calling setDefaultSessionLife method. 
     * 
     * @return session life in seconds or 0 if it is not set
     */
    public int getDefaultSessionLife() {
        // Integer division drops the remainder: 15500 ms gives 15.
        return mRefreshInterval / Constants.MILLIS;
    }
    
    /**
     * Checks if current view instance has been already destroyed.
     * @return True if the view has been destroyed.
     */
    final boolean isDestroyed() {
        return mIsDestroyed;
    }
    
    /**
     * Sends all neccessary information to server and waits for response. 
     * It will be done in another thread. 
     * If you want to limit time of loading ad 
     * then call sendRequestForAd(loadTimeout) instead. 
     * This method must be called only from UI thread.
     */
    public void sendRequestForAd() {
        Utils.checkIsUiThread();

        if (!mIsDestroyed) {
            // A precache request leaves the pause flag alone. A normal request unpauses
            // autorefresh and records that in the state.
            if (!mPrecacheRequest) {
                mIsPaused = false;
                mState.setPaused(false);
            }
            // A finished precache is shown at once, with no server round trip and no throttle
            // check. Clearing the flag makes the next call go to the server again.
            if (mPrecacheRequestSuccessfullyFinished && !mPrecacheRequest) {
                notifyAboutToRequest();
                mPrecacheRequestSuccessfullyFinished = false;
                mActiveController.setPrefetchedRequest(false);
                mActiveController.showPrecachedAd();
            } else if (!isTooEarly()) {
                // Throws InvalidRentavikViewStateException for a bad publisher, zone or view id. It
                // runs before notifyAboutToRequest, so a rejected call never reports a start.
                isValidConfiguration(this);
                notifyAboutToRequest();
                // Drops any pending autorefresh so it cannot fire on top of this request.
                mMainHandler.removeCallbacks(mRefresher);
                // A new precache request replaces an already precached ad, so that ad's adaptor
                // transaction is ended as cancelled first.
                if (mPrecacheRequestSuccessfullyFinished && mPrecacheRequest) {
                    IRentavikAdaptor adaptor = mActiveController.getAdaptor();
                    adaptor.endTransaction(IRentavikAdaptor$TransactionCode.CODE_CANCELLED);
                }
                startRequest();
            }
        } else {
            sLog.logWarning(mRentavikViewId, 
                    "Can not make request for new Ad because this old Rentavik View banner instance " 
                            + "has been destroyed by calling destroy() method. Skip call.");
        }
    }
    
    /**
     * Sends request for ad. If ad is not loaded within loadTimeout, request
     * is aborted and failedToDisplayAds is reported.
     * 
     * @param loadTimeout - timeout in milliseconds, not applied if not positive
     */
    public void sendRequestForAd(final int loadTimeout) {
        // Only one load timer exists at a time. An earlier one is cancelled even when the new
        // timeout is not positive.
        if (mLoadTimeLimit != null && !mIsDestroyed) {
            mMainHandler.removeCallbacks(mLoadTimeLimit);
            mLoadTimeLimit = null;
        }
        if (loadTimeout > 0 && !mIsDestroyed) {
            // On timeout the server request and the component queue are both stopped before
            // failure is reported. The wrapper's failedToDisplayAds also schedules the next
            // autorefresh.
            mLoadTimeLimit = new Runnable() {
                @Override
                public void run() {
                    sLog.logWarning(mRentavikViewId, "Finishing request due load timeout {0}.", loadTimeout);
                    abortCurrentRequest();
                    abortCurrentQueue();
                    mInnerWrapper.failedToDisplayAds();
                }
            };
            // Removed by didLoad or failedToDisplayAds. The timer is posted before
            // sendRequestForAd decides whether to send, so it runs even when that call is
            // throttled.
            mMainHandler.postDelayed(mLoadTimeLimit, loadTimeout);
        }
        sendRequestForAd();
    }
    
    void notifyAboutToRequest() {
        mInnerWrapper.startRequestToServer();
    }
    
    /** Sends request for ad that is loaded but not shown until next sendRequestForAd call. */
    public void precacheAd() {
        sLog.logDebug(mRentavikViewId, "Starting precache request...");
        mPrecacheRequest = true;
        sendRequestForAd();
    }

    /**
     * Cancells request that is currently executing. This method should be called 
     * each time when another request has been started.
     */
    void abortCurrentRequest() {
        if (mCurrentRequest != null) {
            sLog.logInfo(mRentavikViewId, "Cancelling previous request to rentavik server...");
            // Clearing the field makes a second call a no-op.
            mCurrentRequest.abortRequest();
            mCurrentRequest = null;
        }
    }

    /**
     * Cancels queue that is currently executing. This method should be called 
     * each time when another request has been started in order to prevent execution
     * of old components queue.
     */
    void abortCurrentQueue() {
        if (mCurrentQueue != null) {
            mCurrentQueue.stopQueue();
            sLog.logInfo(mRentavikViewId, "Queue execution stopped.");
            mCurrentQueue = null;
        }
    }

    /**
     * Sets this rentavik view for waiting of response from server and sends
     * request to server for the first ad.
     */
    void startRequest() {
        // With a debug mapping, the mapped publisher and zone override the ones set on this view
        // before anything is saved.
        IDebugBridge debugBridge = RentavikSdk.getDebugBridge();
        if (debugBridge != null) {
            final Mapping mapping = debugBridge.getMapping(null);
            if (mapping != null) {
                mRequestData.setPublisher(mapping.getMappedPubId());
                mRequestData.setZone(mapping.getMappedZoneId());
            }
        }
        // saveState must run before prepareRequest. prepareRequest reloads publisher and zone from
        // mState, so without this save, ids given to setPublisherId, setZoneId or the debug
        // mapping would be replaced by the previously stored values.
        saveState();
        prepareRequest();
        // elapsedRealtime is monotonic and keeps counting during sleep, so changing the wall clock
        // does not affect the throttle.
        mLastSentTime = SystemClock.elapsedRealtime();
        // Any earlier request and queue are aborted, and their results are dropped in favour of
        // this request.
        abortCurrentRequest();
        abortCurrentQueue();
        // The request data is cloned so setter calls made while the request is in flight do not
        // change what is sent.
        final RequestDataObject requestObject = new RequestDataObject(
                UriConstants.SINGLE_AD_URI,
                mRequestData.clone(),
                mRentavikViewId,
                new AdRequestCallback(this),
                ResponseBean.class); 
        mCurrentRequest = mRequestManager.makeAdRequest(requestObject);
    }

    /**
     * Prepares request data before actually sending request to server. 
     */
    private void prepareRequest() {
        // Every request gets a fresh id, restarts included.
        String id = Utils.generateUID();
        RequestData$Request request = mRequestData.getData();
        
        request.setId(id);
        // Ids of components that failed earlier go with the request. They are cleared on didLoad
        // or on an empty response that is reported.
        request.setRvCR(Utils.getFailedIds(mFailedToShowComponents));
        
        final ConnectionInfo connectionInfo = RequestManager.getConnectionInfo();
        request.setCct(connectionInfo.getCode());
        request.setCctDetailed(connectionInfo.getSubtipeName());
        
        final ICurrencyManager currencyFeature = FeatureFactory.getCurrencyFeature();
        if (currencyFeature != null) {
            request.setAppUserId(currencyFeature.getUserId());
        }
        mRequestData.setPublisher(mState.getPublisherId());
        mRequestData.setZone(mState.getZoneId());
    }

    /**
     * Should be called after request to server and returned list of components to execute. This method 
     * starts main queue and returns immediately.
     * 
     * @param components Iterable object containing components to execute.
     */
    void startMainQueue(final Collection components,
            final boolean reportEmpty) {
        // The response has arrived, so there is no request left to abort.
        mCurrentRequest = null;
        if (!mIsDestroyed) {
            // An empty component list is either ignored or reported as a failure. When it is
            // reported, the failed ids are cleared as well.
            if (!components.isEmpty()) {
                mCurrentQueue = new ComponentQueue(
                        components, mRequestData, 
                        mSelf, mRequestManager.getResponseSaver());
                mCurrentQueue.setRentavikAdListener(mInnerWrapper);
                mCurrentQueue.setFaildToShowCollector(mFailedToShowComponents);
                mCurrentQueue.setComponentChangeListener(createQueueListener());
                // Publisher targeting is merged into the client targeting map just before the
                // queue gets it, so the latest setPubTargetingParams value is used.
                mergePubTargetingToClientTargetingParams();
                mCurrentQueue.setExplicitParams(mClientTargetParams);
                mCurrentQueue.execute();
            } else if (reportEmpty) {
                mFailedToShowComponents.clear();
                mInnerWrapper.failedToDisplayAds();
            }
        } else {
            sLog.logInfo(mRentavikViewId, "No sense in parsing server response because old banner has been destroyed.");
        }
        // The precache flag covers one response only and is cleared in every branch, including the
        // one for a destroyed view.
        mPrecacheRequest = false;
    }

    /**
     * Restarts request to server with request data saved in mRequestData
     * variable.
     */
    void restartRequest(boolean isPrecacheRequest) {
        // Unlike sendRequestForAd, a restart skips validation, throttling and the start
        // notification, and sets the precache flag from the argument.
        mPrecacheRequest = isPrecacheRequest;
        sLog.logInfo(mRentavikViewId, "Restarting request to server with previous data"
                + ", because of previous response could not be handled.");
        startRequest();
    }

    /** Previous bannerSized used to notify about change of size */
    private AdSize mPrevSize;
    
    /** Handler object used to limit time for serving the ads in each sendRequestForAds call. */
    Runnable mLoadTimeLimit;

    /**
     * This method is called each time when size or position of the RentavikView 
     * is changed. It could be caused by any layout changes in it`s parent.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputed on every layout pass; the listener is told even when the size did not change.
        AdSize newSize = new AdSize(getHeight(), getWidth());
        mInnerWrapper.viewDidChangeSize(newSize, mPrevSize);
        mPrevSize = newSize;
    }
    
    /**
     * Stops autorefresh of this ad and makes rentavik banner hidden. You must call
     * this method in each of your activities when another activity appears on the screen.
     */
    public void onHideActivity() {
        Utils.checkIsUiThread();
        if (!mIsDestroyed) {
            // Only a visible view is hidden. Repeated calls are ignored, so state is not saved and
            // the displayed component is not paused twice.
            if (!mIsHidden) {
                mIsHidden = true;
                // State is saved before anything is aborted, so onShowActivity can restore the
                // pause flag and intervals.
                saveState();
                
                sLog.logDebug(mRentavikViewId, "Hiding {0} banner... Stopping autorefresh thread...", mRentavikViewId);
                abortCurrentRequest();
                abortCurrentQueue();
                // Also aborts every async task registered under this view id, not only the one
                // held in mCurrentRequest.
                AbortableAsyncTask.abortAllRequests(mRentavikViewId);
                
                mMainHandler.removeCallbacks(mRefresher);
                
                IDebugBridge debugBridge = RentavikSdk.getDebugBridge();
                if (debugBridge != null) {
                    debugBridge.onHideActivity();
                }
                
                if (mDisplayedComponent != null) {
                    mDisplayedComponent.pause();
                }
            } else {
                sLog.logWarning(mRentavikViewId, "skipping onHideActivity on hidden RentavikView banner.");
            }
        } else {
            sLog.logWarning(mRentavikViewId, 
                    "Can not execute onHideActivity on destroyed or hidden RentavikView banner.");
        }
    }

    /**
     * Renews all activities made in onHideActivity - restores state and restarts 
     * autorefresh. You must call this method in each activity 
     * when this activity appears, i.e. when it becomes visible.
     */
    public void onShowActivity() {
        Utils.checkIsUiThread();
        if (!mIsDestroyed) {
            // mIsHidden starts true, so the first onShowActivity after construction runs this
            // block and starts autorefresh.
            if (mIsHidden) {
                mIsHidden = false;
                sLog.logDebug(mRentavikViewId, "{0} coming foreground...", mRentavikViewId);
                // restoreState overwrites the intervals and the pause flag from storage. setPaused
                // then applies the flag, which starts the delayed request when the view is not
                // paused.
                restoreState();
                setPaused(mIsPaused);
                // Coming back while a fullscreen ad is marked as presented is reported as that
                // ad's dismissal.
                if (mIsInterstitialPresents) {
                    mInnerWrapper.adNetworkDismissFullScreen(mInterstitialNetworkName);
                }
                
                if (mDisplayedComponent != null) {
                    mDisplayedComponent.resume();
                }
                
                IDebugBridge debugBridge = RentavikSdk.getDebugBridge();
                if (debugBridge != null) {
                    debugBridge.onShowActivity();
                }
            } else {
                sLog.logWarning(mRentavikViewId, "skipping onShowActivity on shown RentavikView banner.");
            }
        } else {
            sLog.logWarning(mRentavikViewId, 
                    "Can not execute onShowActivity on destroyed RentavikView banner.");
        }
    }

    /**
     * Frees all allocated resources and removes all threads, also deletes it from
     * view hierarchy. You must call this method in onDestroy() of the activity
     * where banner is placed to protect your application from memory leaks.
     * 
     * After this method is called this instance of RentavikView cannot be used. 
     * Method will be executed only if RentavikView was previously created and is not 
     * invalidated. In other case will have no effect.
     */
    public void destroy() {
        Utils.checkIsUiThread();
        // Shares mLock with startDelayedRequest, so a refresh cannot be scheduled partway through
        // destruction.
        synchronized (mLock) {
            // Children are removed even when the view is already destroyed.
            removeAllViews();
            if (!mIsDestroyed) {
                sLog.logInfo(mRentavikViewId, "Destroying rentavik banner with {0} id...", mRentavikViewId);
                mIsDestroyed = true;
                AdaptorCache cache = AdaptorCache.get(mRentavikViewId);
                cache.clearCache();
                
                
                AbortableAsyncTask.abortAllRequests(mRentavikViewId);
                RequestManager.removeFromNetworkStateWatcher(this);
                ServerConfigurationService.removeRecipient(mState);
                
                // The count still includes this view, because decreaseBannerCount runs further
                // down. A count of 1 therefore means this is the last counted banner, and only
                // then is the SDK shut down.
                if (getBannerCount() == 1) {
                    RentavikSdk.shutdown(getContext());
                }
                
                mState.clearState();
                // mState is null from here on. The id getters check mIsDestroyed before touching
                // it.
                mState = null;
                
                abortCurrentRequest();
                abortCurrentQueue();
                
                mMainHandler.removeCallbacks(mRefresher);
                // startDelayedRequest treats a null handler as a destroyed view and schedules
                // nothing.
                mMainHandler = null;
                mActiveController = null;
                
                IDebugBridge debugBridge = RentavikSdk.getDebugBridge();
                if (debugBridge != null) {
                    debugBridge.destroy();
                }
                
                decreaseBannerCount();
                sLog.logInfo(mRentavikViewId, "Destroyed rentavik banner with {0} id...", mRentavikViewId);
            } else {
                sLog.logWarning(mRentavikViewId, 
                        "Can not destroy banner view {0} because it has been already destroyed.", mRentavikViewId);
            }
        }
    }
    
    /**
     * Sets publisher id and registers this view for server configuration.
     * 
     * @param pubId publisher id, must not be null
     */
    public void setPublisherId(final String pubId) {
        if (pubId == null) {
            sLog.logError(mRentavikViewId, "Can not set null publisher id!");
        } else if (!pubId.equals(mRequestData.getPublisher())) {
            IDebugBridge debugBridge = RentavikSdk.getDebugBridge();
            if (debugBridge != null) {
                debugBridge.setPubId(pubId);
            }
            mRequestData.setPublisher(pubId);
            
            mDefaultPubId = pubId;
            // The configuration service may later call configure, which can override publisher and
            // zone with values from the server.
            ServerConfigurationService.initService(getContext(), pubId);
            ServerConfigurationService.addRecipient(this);
        }
    }
    
    /**
     * Gets currently stored publishrId. By default it is null - the only way
     * to set is to call SetPublisherId method first.
     * 
     * @return publisherId string
     */
    public String getPublisherId() {
        if (mIsDestroyed) {
            sLog.logWarning(mRentavikViewId, 
                    "Can not get publisher id from destroyed RentavikView instance!");
            return null;
        }
        // Returns the stored id. After setPublisherId this can still be the old value until
        // saveState runs on the next request or on onHideActivity.
        return mState.getPublisherId();
    }
    
    /**
     * This property is required.
     * Must not be null, must be valid id in the rentavik's system.<br>
     * Otherwise server ignores your request or even returns error.
     * 
     * @param zoneId
     *            identifier of "zone" in rentavik system.
     */
    public void setZoneId(final String zoneId) {
        // Unlike setPublisherId, the same zone is reapplied on every call.
        if (zoneId == null) {
            sLog.logError(mRentavikViewId, 
                    "Can not set null zone id!");
        } else {
            IDebugBridge debugBridge = RentavikSdk.getDebugBridge();
            if (debugBridge != null) {
                debugBridge.setZoneId(zoneId);
            }
            mRequestData.setZone(zoneId);
            mDefaultZoneId = zoneId;
        }
    }
    
    /**
     * @return zoneId or null if it is not set
     */
    public String getZoneId() {
        if (mIsDestroyed) {
            sLog.logWarning(mRentavikViewId, 
                    "Can not get zone id from destroyed RentavikView instance!");
            return null;
        }
        // Returns the stored id. After setZoneId this can still be the old value until saveState
        // runs on the next request or on onHideActivity.
        return mState.getZoneId();
    }
    
    /**
     * Allows to set and update pubTargeting parameters. These parameters are 
     * merged into client targeting parameters of the component queue.
     * @param customParam - new string containing custom server parameters in format:
     * key:value;key2:value2;...
     */
    public void setPubTargetingParams(final String customParam) {
        if (customParam == null) {
            sLog.logError(mRentavikViewId, "Can not set null as custom targeting parameters!");
        } else {
            // The string is parsed into key-value pairs only when a component queue starts.
            mRequestData.setPubTargeting(customParam);
        }
    }
    
    /**
     * This method is used to check if there are publisher id and zone id set in appropriate fields
     * of {@link #mRequestData} field and if rentavik view id is set in multiple banner mode.
     * Throws {@link InvalidRentavikViewStateException} otherwise.
     * 
     * @param view is RentavikView object to validate
     */
    private static void isValidConfiguration(final RentavikView view) {
        final RequestData requestData = view.mRequestData;
        final String publisherId = requestData.getPublisher();
        final String zoneId = requestData.getZone();
        
        InvalidRentavikViewStateException exception = null;
        String message = null;
        // Both ids are checked. If both are invalid, the message names the zone, because that
        // check runs later.
        if (!Utils.isValidRequestParam(publisherId)) {
            sLog.logError(view.mRentavikViewId, 
                    "Can not make request to server! Publisher id ''{0}''"
                            + "is not a valid publisher id. Set another!", publisherId);
            message = "Invalid publisher id: '" + publisherId + "'";
        }
        if (!Utils.isValidRequestParam(zoneId)) {
            sLog.logError(view.mRentavikViewId, 
                    "Can not make request to server! Zone id ''{0}''"
                            + "is not a valid zone id. Set another!", zoneId);
            message = "Invalid zone id: '" + zoneId + "'";
        }
        
        // With more than one banner, each view needs its own id set through setRentavikViewId
        // before it may request.
        if (RentavikView.getBannerCount() > 1 && view.mRentavikViewId == Constants.DEFAULT_VIEW_ID) {
            sLog.logError(view.mRentavikViewId, 
                    "Can not send request for ad! RentavikView is in the mutiple banner mode"
                    + " therefore before each request rentavikViewId must be set for each of existing"
                    + " BursltyView instances!");
            message = "Invalid rentavik view id: '" + view.mRentavikViewId + "'";

        }
        
        if (message != null) {
            exception = new InvalidRentavikViewStateException(publisherId, zoneId,
                    view.mRentavikViewId);
            exception.setMessage(message);
            throw exception;                        
        }
    }
    
 
    /**
     * Returns true when throttled. Example: last request 4000 ms ago gives a wait of 6000 ms.
     * mLastSentTime starts at 0, so the first request passes unless the device has been up for
     * less than 10 s.
     */
    private boolean isTooEarly() {
        boolean tooEarly = true;
        
        long lastSendingTimeDiff = SystemClock.elapsedRealtime() - mLastSentTime;
        int timeDiff = (int) (REQUEST_THROTTLE - lastSendingTimeDiff);
        if (lastSendingTimeDiff < REQUEST_THROTTLE) {
            sLog.logInfo(mRentavikViewId, 
                    "Can not send request because its too early. Wait for {0} milliseconds"
                    + " before sending again...", timeDiff);
            mInnerWrapper.requestThrottled(timeDiff);
        } else {
            sLog.logInfo(mRentavikViewId, 
                    "Sending new request to {0} with publisher id :''{1}'' and zone id : ''{2}''...", 
                    UriConstants.getInstance().getPrimaryHost(), 
                            mRequestData.getPublisher(), mRequestData.getZone());
            tooEarly = false;
        }
        return tooEarly;
    }
    
    /**
     * @return whether precached ad has expired, or null if there is no precached ad
     */
    public Boolean isCachedAdExpired() {
        // Returns null, not false, when no precached ad is waiting.
        return (mPrecacheRequestSuccessfullyFinished && (mActiveController != null))
        ? Utils.isAdExpired(mActiveController.getCurrentAdData()) : null;
    }
    
    /**
     * Sets value of active controller. Active controller is controller that 
     * currently have some ad shown (it can be in pause state) or waiting before 
     * displaying.
     * 
     * @param controller - controller to change
     */
    final void setActiveController(final IAdaptorController controller) {
        mActiveController = controller;
    }
    
    /**
     * Sets value that marks that next request must be precache request. After 
     * precache request is finished, ad is always in paused state. At any time 
     * it can be shown immediately. 
     * 
     * @param isPrecacheRequest - value to set
     */
    final void setPrecacheRequest(final boolean isPrecacheRequest) { 
        mPrecacheRequest = isPrecacheRequest;
    }
    
    /** @return whether request has to be designated as Precache request type. */
    final boolean isPrecacheRequest() { 
        return mPrecacheRequest;
    }
    
    /**
     * Used once by the next startDelayedRequest and then reset to 0.
     */
    final void setServerSideRefreshInterval(final int interval) {
        mServerSideRefreshInterval = interval;
    }

	private RequestManager mRequestManager;
    
    /**
     * After call to this method last pubTargeting will be parsed to key-value pairs
     * and then will be merged to client targeting params map.
     */
    private void mergePubTargetingToClientTargetingParams() {
        // Parses the key:value;key2:value2 format into a map and merges it into the client
        // targeting parameters.
        final Map pubTargetingMap = Utils.parseParams(mRequestData.getPubTargeting());
        Utils.mergeStringStringMaps(mClientTargetParams, pubTargetingMap);
    }
    
    /**
     * Client adListener that was set by client and will be shadowed by
     * wrapper listener. This property will not return wrapper - all inner logic 
     * of rentavik view use only wrapper.
     * 
     * @param listener - reference to ad listener
     */
    public void setRentavikAdListener(final IRentavikAdListener listener) {
        mClientListener = listener;
    }
    
    /**
     * Gets previously set by client ad listener. It is not possible to get 
     * wrapper listener - i.e. listener that really set to controllers.
     * 
     * @return client ad listener
     */
    public IRentavikAdListener getRentavikAdListener() {
        return mClientListener;
    }
    
    /**
     * Returns currently shown adaptor controller. It will be null if no ad is 
     * currently displayed.
     * 
     * @return reference last shown adaptor controller
     */
    public IAdaptorController getDisplayedAdaptorController() {
        return mDisplayedComponent;
    }
    
    /**
     * Sets reference to latest displayed controller.
     * 
     * @param controller controller that is begin shown
     */
    public void setDisplayedAdaptorController(final IAdaptorController controller) {
        mDisplayedComponent = controller;
    }
    
    /** @return the mClientTargetParams */
    public Map getClientTargetParams() {
        return mClientTargetParams;
    }
    
    /**
     * Sets client targeting parameters for component queue. These parameters are set 
     * in every request.
     * 
     * @param targetParams the mClientTargetParams to set
     */
    public void setClientTargetParams(final Map targetParams) {
        mClientTargetParams = targetParams;
    }
    
    /** Client parameters of target ads. */
    private Map mClientTargetParams;
    
    /**
     * @return whether autorefresh of this banner is paused.
     */
    public boolean isPaused() {
        return mIsPaused;
    }
    
    /**
     * Pauses or resumes autorefresh of this banner.
     */
    public void setPaused(boolean isPaused) {
        Utils.checkIsUiThread();
        if (!mIsDestroyed) {
            mIsPaused = isPaused;
            mState.setPaused(isPaused);
            if (mIsPaused) {
                sLog.logDebug(mRentavikViewId, "Rentavik view {0} has been paused.", mRentavikViewId);
                // Pausing aborts only the server request. A running component queue is left alone.
                abortCurrentRequest();
                mMainHandler.removeCallbacks(mRefresher);
            } else {
                sLog.logDebug(mRentavikViewId, "Rentavik view {0} has been resumed.", mRentavikViewId);
                // Resuming schedules a delayed refresh rather than sending a request at once.
                startDelayedRequest();
            }
        } else {
            sLog.logWarning(mRentavikViewId, 
                    "Can not pause/unpause destroyed RentavikView instance!");
        }
    }
    
    /**
     * Checks whether autorefresh set.
     * @return true if autorefresh is set.
     */
    public boolean isAutorefreshMode() {
        // Only the client interval counts here. A pending server-side interval is not considered.
        return mRefreshInterval != 0;
    }
    
    /**
     * Preinitializes network so that its classes are loaded before ads are 
     * requested from it.
     * 
     * @param networkId - name of network that may be preinitialized
     * @param params - parameters for preinitialization of the network
     */
    public static synchronized void preinitializeNetwork(final String networkId, final Map params) {
        // Static and synchronized, so preinitialization calls from all views run one at a time.
        PreinitializeManager.preinitializeAdaptor(networkId, params);
    }

    /**
     * Sets crParams field for request to server.
     * 
     * @param crParms - string to use as cr parameters
     */
    public void setCrParms(String crParms) {
        if (crParms == null) {
            sLog.logError(mRentavikViewId, 
                    "Can not set null as crParms!");
        } else {
            mRequestData.setCrParms(crParms);
        }
    }

    /**
     * Schedules next request for ads if banner is not paused, hidden or destroyed
     * and refresh interval is set.
     */
    public void startDelayedRequest() {
        Utils.checkIsUiThread();
        synchronized (mLock) {
            // Nothing is scheduled while paused or hidden, or once destroy has nulled the handler.
            if (!mIsPaused && !mIsHidden && mMainHandler != null) {
                if (!mIsDestroyed) {
                    int millisBeforeRefresh = 0;
                    // The server-side interval wins when positive, but only once: it is reset to 0
                    // right after scheduling, so later refreshes fall back to mRefreshInterval.
                    // Both values are used as milliseconds, e.g. server 0 and client 30000 gives a
                    // refresh in 30 s.
                    if (mServerSideRefreshInterval > 0) {
                        millisBeforeRefresh = mServerSideRefreshInterval;
                    } else {
                        millisBeforeRefresh = mRefreshInterval;
                    }
                    // Handed to the refresher before the reset below, so saveState can still
                    // persist the server interval from there.
                    mRefresher.setServerSideSessionLength(mServerSideRefreshInterval);
                    if (millisBeforeRefresh > 0) {
                        scheduleRefresh(millisBeforeRefresh);
                        resetServerSideInterval();
                    }
                } else {
                    sLog.logInfo(mRentavikViewId, 
                            "Old burslty view has been destroyed. Skip delayed request for it.");
                }
            } else if (mRefreshInterval > 0) {
                sLog.logInfo(mRentavikViewId, "Can not continue. Rentavik is paused or hidden.");
            }
        }
    }
    
    /**
     * Turn on or turn off loading and saving response to cache.
     * @param useCache - boolean for caching response or using cache.
     */
    public void setUseCachedResponse(boolean useCache) {
        // One flag controls both loading from and saving to the response cache.
        ResponseSaver responseSaver = mRequestManager.getResponseSaver(); 
        responseSaver.setAllowedToLoad(useCache);
        responseSaver.setAllowedToSave(useCache);
    }
    
    /**
     * Drops server-specified session length.
     */
    void resetServerSideInterval() {
        mServerSideRefreshInterval = 0;
    }
    /**
     * Autorefresher would make request for ad with autorefresh delay and without
     * load time limit.
     * 
     * @param msec - milliseconds before refresh
     */
    void scheduleRefresh(int msec) {
        sLog.logInfo(mRentavikViewId, 
                "Scheduling refresh... Rerequest in {0} millis.", msec);
        // Removing first keeps at most one refresh pending.
        mMainHandler.removeCallbacks(mRefresher);
        mMainHandler.postDelayed(mRefresher, msec);
    }

    /**
     * Allows to avoid concurrent modification during sending new ad-request.
     * @return clone of mRequestData object
     */
    RequestData getRequestData() {
        // A clone, so the caller cannot change the data of a request being prepared.
        return mRequestData.clone();
    }
     
    /** Data sent with requests to server. */
    private RequestData mRequestData;
    
    /** Collection that stores all networks with adaptors
     * that failed to show ad during lifetime of the view. */
    Set mFailedToShowComponents;
    
    /** Current runnable executor.
     * During receiving response from server, RentavikView
     * remembers active queue to be possible to abort it.*/
    private ComponentQueue mCurrentQueue;
    
    /** Implements current initiated request.
     * Remembered to be possible to abort it.
     */
    private IAbortableRequest mCurrentRequest;

    /** Specifies, whether {@link IAdaptorController} for currently showen ad
     * successfully finished precached request.
     * */
    boolean mPrecacheRequestSuccessfullyFinished;
    
    /** Implements synchronization of destroy and delayed request methods. */
    final Object mLock = new Object();
    
    /**
     * Returns rentavik view id set by the user or by RentavikSDK class.
     * @return rentavik view id 
     */
    public String getRentavikViewId() {
        return mRentavikViewId;
    }

    /**
     * Sets rentavik view id for this banner. 
     * @param rentavikViewId rentavik view id.
     */
    public void setRentavikViewId(final String rentavikViewId) {
        if (rentavikViewId == null) {
            sLog.logError("RentavikSDK", "Can not set null rentavik view id!");
        } else {
            IDebugBridge debugBridge = RentavikSdk.getDebugBridge();
            if (debugBridge != null) {
                debugBridge.setViewId(rentavikViewId);
            }
            // The id can only be changed once, away from the single-instance default. Later calls
            // are ignored with a warning.
            if (mRentavikViewId == Constants.DEFAULT_VIEW_ID) {
                mRentavikViewId = rentavikViewId;
                // The request manager is keyed by view id, so it is rebuilt for the new id with
                // the cache load and save flags carried over.
                RequestManager newManager = new RequestManager(getContext(), rentavikViewId);
                newManager.getResponseSaver().setAllowedToSave(
                        mRequestManager.getResponseSaver().isAllowedToSave());
                newManager.getResponseSaver().setAllowedToLoad(
                        mRequestManager.getResponseSaver().isAllowedToLoad()); 
                mRequestManager = newManager;
                // A new state object is taken for the new id. Nothing from the old state is
                // copied; restoreState later reads whatever is stored under the new id.
                ServerConfigurationService.removeRecipient(mState);
                mState = StateFactory.getStateObject(
                        StateFactory.PREFERENCES_TYPE, mRentavikViewId, mContext);
            } else {
                sLog.logWarning(mRentavikViewId, 
                        "Rentavik view id should be set only once per instance. Skipped.");
            }
        }
    }
    
    @Override
    public String toString() {
        return getRentavikViewId();
    }
    
    public static int getBannerCount() {
        return sBannerCount.get();
    }
    private static void decreaseBannerCount() {
        sBannerCount.decrementAndGet();
    }
    private static void increaseBannerCount() {
        sBannerCount.incrementAndGet();
    }
    
    @Override
    public void configure(Map params) {
        // Values from the server override the ids on this view. A missing key falls back to the id
        // given to setPublisherId or setZoneId, which is null if that was never called. A
        // non-String value throws ClassCastException.
        final String pubId = (String) params.get("pub");
        sLog.logDebug(mRentavikViewId, "Param 'pub' from server: {0}", pubId);
        mRequestData.setPublisher(pubId == null ? mDefaultPubId : pubId);
        final String zoneId = (String) params.get("zone");
        sLog.logDebug(mRentavikViewId, "Param 'zone' from server: {0}", zoneId);
        mRequestData.setZone(zoneId == null ? mDefaultZoneId : zoneId);
    }
    
    @Override
    public boolean isConstantRecepient() {
        return false;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((mRentavikViewId == null) ? 0 : mRentavikViewId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RentavikView other = (RentavikView) obj;
        if (mRentavikViewId == null) {
            if (other.mRentavikViewId != null) {
                return false;
            }
        } else if (!mRentavikViewId.equals(other.mRentavikViewId)) {
            return false;
        }
        return true;
    }

	/**
	 * Every input handler below runs the framework handling inside try/catch. An exception is
	 * logged and the event is reported as consumed.
	 */
	public boolean onTrackballEvent(MotionEvent event) {
		boolean result;
		try {
			result = super.onTrackballEvent(event);
		} catch (Exception e) {
			sLog.logWarning("RentavikView", Log.getStackTraceString(e));

			result = true;
		}
		return result;
	}

	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result;
		try {
			result = super.onInterceptTouchEvent(event);
		} catch (Exception e) {
			sLog.logWarning("RentavikView", Log.getStackTraceString(e));

			result = true;
		}
		return result;
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		try {
			result = super.onTouchEvent(event);
		} catch (Exception e) {
			sLog.logWarning("RentavikView", Log.getStackTraceString(e));

			result = true;
		}
		return result;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		try {
			result = super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			sLog.logWarning("RentavikView", Log.getStackTraceString(e));

			result = true;
		}
		return result;
	}

	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		boolean result;
		try {
			result = super.onKeyMultiple(keyCode, repeatCount, event);
		} catch (Exception e) {
			sLog.logWarning("RentavikView", Log.getStackTraceString(e));

			result = true;
		}
		return result;
	}

	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean result;
		try {
			result = super.onKeyPreIme(keyCode, event);
		} catch (Exception e) {
			sLog.logWarning("RentavikView", Log.getStackTraceString(e));

			result = true;
		}
		return result;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		try {
			result = super.onKeyUp(keyCode, event);
		} catch (Exception e) {
			sLog.logWarning("RentavikView", Log.getStackTraceString(e));

			result = true;
		}
		return result;
	}

	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		boolean result;
		try {
			result = super.onKeyShortcut(keyCode, event);
		} catch (Exception e) {
			sLog.logWarning("RentavikView", Log.getStackTraceString(e));

			result = true;
		}
		return result;
	}

}
