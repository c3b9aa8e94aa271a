package com.rentavik.lib.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.HierarchyAwareLayout;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickRequest;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.network.beans.TrackShowRequest;
import com.rentavik.lib.network.beans.TrackShowRequest.Request;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.rentavik.lib.util.Utils$DebugWrapper;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Implementation of IAdaptorController interface. This class is used as a proxy class to adaptor {@link IRentavikAdaptor}
 * to solve some tasks like sending TRACK_SHOW or TRACK_CLICK requests to Rentavik back-end service.
 */
class AdaptorController implements IAdaptorController {

    /** The context. */
    private final Context mContext;

    /** Handler for the UI posts */
    private final Handler mUiThread;

    /** The adaptor. */
    final IRentavikAdaptor mAdaptor;

    /** The rentavik view id. */
    private String mRentavikViewId;

    /** The rentavik view id listener. */
    private IRentavikAdListener mRentavikListener;

    /** LifeCycle listener. */
    private IAdaptorController$IComponentQueueLifecycleListener mLifeCycleListener;

    /** View holder. */
    final ViewHolder mViewHolder;

    /** Current state of component. */
    private ComponentState mCurrentState;

    /** ViewGroup parent where to place advertise view. */
    ViewGroup mParent;

    /** Adaptor listener which will listen different events occurred in adaptor. */
    AdaptorListener mAdaptorListener;

    /** Adapter status. */
    volatile boolean mDestroyed;

    /** Network name from response. */
    String mNetworkName;

    /** Debugger is logging helper. */
    Utils$DebugWrapper mDebugger;

    /** List of failed to show ads. This collection is not thread safe it is accessible only from one thread. */
    private List<FailedToShow> mFailedToShow;

    /** Request to track show event. */
    private final TrackShowRequest mTrackShowRequest;

    /** Request to track click event. */
    private final TrackClickRequest mTrackClickRequest;

    /** Logger instance. */
    static final LoggerExt LOG = LoggerExt.getInstance();

    /** Params that have been got from 3rd party SDKs. */
    ResponseObject mParams;

    /** Flag indicating that this ad will be used for precache. */
    boolean mIsPrefetchRequest;

    /** The secure random generator is used for different things. */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /** tag is representation of this adaptor controller */
    String mTag;

    /** Flag indicating whether component is loaded for interstitial ad space or not. */
    boolean mIsInterstitial;

    /** Parameters from publisher. */
    private Map mClientTargetParams;

    /** Responsible for send track requests. */
    private TrackRequestSender mTrackRequestSender;

    /** Response saver which be responsible to save response as last success response. */
    private ResponseSaver mResponseSaver;

    /**
     * Constructs adaptor controller. Creates default state of adaptor controller.
     *
     * @param config controller config
     * @see #createControllerState(ControllerConfig)
     */
    AdaptorController(final ControllerConfig config) {
        // Assigned first because the network name below and every later step read the adaptor.
        mAdaptor = config.getAdaptor();
        mContext = config.getContext();
        mUiThread = new Handler(Looper.getMainLooper());
        mViewHolder = new ViewHolder();
        mTrackShowRequest = new TrackShowRequest();
        final TrackShowRequest.Request requestData = mTrackShowRequest.getData();
        requestData.setUserAgentInfo(Utils.getUserAgent(mContext));
        requestData.setApplicationVersion(Utils.getApplicationVersionName());
        mTrackClickRequest = new TrackClickRequest();
        mTrackClickRequest.getData().setEncDevId(Utils.encryptedDeviceId(mContext));
        mFailedToShow = new ArrayList<FailedToShow>();
        // Snapshot taken once; getNetworkName() asks the adaptor again on each call.
        mNetworkName = mAdaptor.getNetworkName();
        // Must exist before setRentavikViewId below, which passes the view id to this sender.
        mTrackRequestSender = new TrackRequestSender(this);
        createControllerState(config);
        // Runs last because the tag it builds combines the view id with mNetworkName, so the
        // network name must already be set.
        setRentavikViewId(config.getRentavikViewId()); // auto set tag, mDebugger
    }

    /**
     * Creates controller state. Creates {@link ComponentState} from configuration.
     * @param config the {@link ControllerConfig}
     */
    private void createControllerState(final ControllerConfig config) {
        mCurrentState = new ComponentState();
        mCurrentState.setFullResponse(config.getResponseBean());
        mCurrentState.setResponseData(config.getCreativeData());
        mCurrentState.setRequestData(config.getRequestData());
    }

    /**
     * Handles click
     */
    @Override
    public void click() {
        // The listener is told and the click is tracked before any fullscreen activity is closed.
        mRentavikListener.adNetworkWasClicked(mNetworkName);
        sendTrackClickRequest();

        final WeakReference activityReference = RentavikFullscreenActivity.sActiveActivity;
        final Integer destType = mCurrentState.getResponseData().getDestType();
        // The fullscreen activity is closed only when the creative's destination type equals
        // DestinationType.None. For any other destination it stays open.
        final boolean shouldCloseActivity = DestinationType.None.getValue().equals(destType);
        // The reference may be null when no fullscreen activity was registered, and its target may
        // already be collected.
        if (shouldCloseActivity && activityReference != null) {
            final Activity activity = (Activity) activityReference.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Adds new FailedToShow to collection which will be stored until component will not succeed shown (if at all).
     */
    void addComponentToFailedCollector() {
        // With no response data there is no creative id to record, so nothing is added.
        if (null != mCurrentState.getResponseData()) {
            final FailedToShow failedToShow = new FailedToShow(
                mCurrentState.getRequestData().getPublisher(),
                mCurrentState.getRequestData().getZone(),
                mCurrentState.getResponseData().getCrid());
            mFailedToShow.add(failedToShow);
        }
    }

    /**
     * Support method of notifying failed to load component. This method will call
     * {@link IAdaptorController$IComponentQueueLifecycleListener#failedToShow(List)} and also will notify client
     * via {@link com.rentavik.lib.ui.IRentavikAdListener#failedToLoad(String)}
     *
     * @param isLoadedFromCache whether the failed response was loaded from cache
     */
    void notifyFailed(final boolean isLoadedFromCache) {
        // The transaction is ended as failed before either listener hears about it.
        mDebugger.logAll();
        mAdaptor.endTransaction(IRentavikAdaptor$TransactionCode.CODE_FAILED);
        mRentavikListener.failedToLoad(mNetworkName);

        // A failed cached response is reported as failedToDisplayAds instead of going to the queue
        // lifecycle listener.
        if (isLoadedFromCache) {
            mRentavikListener.failedToDisplayAds();
        } else {
            // The listener gets a copy, so the clear() below does not empty the list it received.
            mLifeCycleListener.failedToShow(new ArrayList<FailedToShow>(mFailedToShow));
        }

        // Cleared in both branches, so failures collected before a cached failure are never passed
        // on.
        mFailedToShow.clear();
    }

    /**
     * Detects weather AdaptorController should go through swap hierarchy scenario.
     * @return a value indicating whether view should be swapped
     */
    private boolean isSwapControllers() {
        return !isInterstitial();
    }

    /**
     * Detects whether AdaptorController is attached to interstitial ad space.
     * @return tru if interstitial ad space is controlled, otherwise false
     */
    private boolean isInterstitial() {
        // True for an interstitial ad space, or for a banner space whose response forces
        // interstitial. For example, mIsInterstitial=false with isInterstital=1 gives true, and
        // mIsInterstitial=false with isInterstital=0 gives false.
        return handleAsBanner() && forceInterstitial() || !handleAsBanner();
    }

    /**
     * Detects whether ad space should handle ad as banner or as interstitial.
     * @return true if ad has banner flow, otherwise false
     */
    private boolean handleAsBanner() {
        return !mIsInterstitial;
    }

    /**
     * Detects whether server returns interstitial flag force.
     * @return true if interstitial flag is presented, otherwise false
     */
    private boolean forceInterstitial() {
        // Only the value 1 counts as forced; null, 0 or any other value keeps banner handling.
        final Integer isInterstitial = mCurrentState.getResponseData().getIsInterstital();
        return isInterstitial != null && isInterstitial == 1;
    }

    /**
     * Support method of notifying that component was successfully loaded. This method will call
     * {@link IAdaptorController$IComponentQueueLifecycleListener#successToshow(java.util.List)} and also will notify client
     * via {@link IRentavikAdListener#didLoad(String, boolean)}
     */
    private void notifySuccessfullyShowed() {
        // The parent must be a RentavikView; any other ViewGroup makes this cast throw.
        final RentavikView rentavikView = (RentavikView) mParent;
        final IAdaptorController displayedAdaptorController = rentavikView.getDisplayedAdaptorController();

        // Interstitials never take over the displayed-controller slot, so the banner shown there
        // stays registered.
        if (isSwapControllers()) {
            if (displayedAdaptorController != null) {
                // When the displayed controller has the same network name, it is neither hidden
                // nor replaced as the registered controller.
                if (!getNetworkName().equals(displayedAdaptorController.getNetworkName())) {
                    // Hide displayed adaptor controller
                    displayedAdaptorController.hideComponent();
                    rentavikView.setDisplayedAdaptorController(this);
                }
            } else {
                rentavikView.setDisplayedAdaptorController(this);
            }
        }

        // The view is shown, or its post is queued, before the listener's didLoad call and before
        // the transaction ends as successful.
        showComponent();
        mDebugger.logAll();
        mRentavikListener.didLoad(mNetworkName, isInterstitial());
        mAdaptor.endTransaction(IRentavikAdaptor$TransactionCode.CODE_SUCCESS);
        // A copy is passed so the clear() below does not empty the listener's list.
        mLifeCycleListener.successToshow(new ArrayList<FailedToShow>(mFailedToShow));
        mFailedToShow.clear();
    }

    /**
     * Gets the adaptor.
     *
     * @return the adaptor
     */
    @Override
    public IRentavikAdaptor getAdaptor() {
        return mAdaptor;
    }

    /**
     * Destroy resources of AdaptorController and adaptor.
     */
    @Override
    public void destroy() {
        // The flag is set first so pending UI posts and async callbacks see it and skip adding
        // views.
        mDestroyed = true;
        mAdaptor.destroy();
    }

    /**
     * Calls {@link IRentavikAdaptor#pause()}
     */
    @Override
    public void pause() {
        mAdaptor.pause();
    }

    /**
     * Calls {@link IRentavikAdaptor#resume()}
     */
    @Override
    public void resume() {
        mAdaptor.resume();
    }

    /**
     * Remove all views, which may be placed on to parent ViewGroup.
     */
    @Override
    public void hideComponent() {
        // Removes every child of the parent, including views added by other controllers.
        mParent.removeAllViews();
    }

    /**
     * Adds the current advert view to parent ViewGroup on the UI thread, or starts a custom interstitial
     * if the server forces interstitial. Nothing is shown for prefetch requests or interstitial ad spaces.
     */
    @Override
    public void showComponent() {
        // if we have a prefetched ad then - we're not allowed to show it.
        if (!mIsPrefetchRequest) {
            // if network returned so named special interstitial then go interstitial path.
            if (handleAsBanner()) {
                // Banner views are added on the main thread through a posted ViewSwitcher, because
                // the call may come from elsewhere. A forced interstitial instead starts its own
                // activity with the current view.
                if (!forceInterstitial()) {
                    // Show banner component
                    mUiThread.post(new AdaptorController$ViewSwitcher(this));
                } else {
                    // Show interstitial component
                    new CustomInterstitialStarter(
                        mContext,
                        getView(),
                        mNetworkName,
                        mCurrentState.getResponseData().getInterstitialShowtime()
                    ).showActivity();
                }
            }
        }
    }

    /**
     * Utility method which chooses which view is suitable to be added into hierarchy.
     * @return view be displayed
     */
    View getView() {
        // A precached view takes priority over a freshly loaded one.
        View adView = mViewHolder.getPrecachedAdView();
        if (adView == null) {
            adView = mViewHolder.getAdView();
        }
        return adView;
    }

    /**
     * Adds new created view as component to parent ViewGroup.
     * @param view prepared view for the ad space
     */
    void addComponentToParent(final View view) {
        // A destroyed controller never adds views, even when a post was queued before destroy().
        if (mParent != null && view != null && !mDestroyed) {
            // A view needs an id for its state to be saved, so a random id is assigned before
            // adding.
            view.setId(Math.abs(SECURE_RANDOM.nextInt())); // ViewState will handle only views that have IDs!
            mParent.addView(view);
        } else {
            LOG.logError(mTag, "Parent or component view is NULL or has been destroyed! Can not add component  to parent.");
        }
    }

    /**
     * Shows precached ad if it has not expired.
     */
    @Override
    public void showPrecachedAd() {
        // An expired cached ad is reported through the cached-failure path. Its precached view is
        // then dropped so it can't be shown later.
        if (Utils.isAdExpired(mCurrentState.getResponseData())) {
            LOG.logDebug(mTag, "Cached ad expired!");
            notifyFailed(true);
            mViewHolder.setPrecachedAdView(null);
        } else {
            // Cookies are saved only now, when the precached ad is actually shown, not when it was
            // precached.
            saveCookies();
            // For interstitials the adaptor shows the ad itself, and no track-show request is sent
            // from here.
            if (mAdaptor.getAdType() == IRentavikAdaptor$RentavikAdType.INTERSTITIAL_AD_TYPE) {
                mAdaptor.showPrecachedInterstitialAd();
            } else {
                sendTrackShowRequest();
            }

            notifySuccessfullyShowed();
        }
    }

    /**
     * Saves server cookies.
     */
    private void saveCookies() {
        // Guards only against a missing state; getResponseData() is dereferenced without a check.
        if (mCurrentState != null) {
            CookieManager.saveCookies(mCurrentState.getResponseData().getCookie());
        }
    }

    /**
     * Sets the bursltly ad listener.
     *
     * @param rentavikListener the new bursltly ad listener
     */
    @Override
    public void setBursltlyAdListener(final IRentavikAdListener rentavikListener) {
        // Throws an AssertionFailedError on null, so the listener is never null once set. The
        // other methods call it without checks.
        Assert.assertNotNull("Rentavik listener can not be null", rentavikListener);
        mRentavikListener = rentavikListener;
    }

    /**
     * Sends track show request
     */
    void sendTrackShowRequest() {
        mTrackRequestSender.onShow();
    }

    /**
     * Sends track click request
     */
    private void sendTrackClickRequest() {
        mTrackRequestSender.onClick();
    }

    /**
     * Gets the rentavik view id.
     *
     * @return the rentavik view id
     */
    @Override
    public String getViewId() {
        return mRentavikViewId;
    }

    /**
     * Sets XML attributes into AdaptorController. Does nothing in this implementation.
     *
     * @param attributes attributes instance
     */
    @Override
    public void setXMLAttributes(final AttributeSet attributes) {
        // Intentionally empty.
    }

    /**
     * Default post-click callback. Does nothing in this implementation.
     *
     * @param data the data
     */
    protected void defaultPostClickCallback(final TrackClickResult data) {
        // Intentionally empty.
    }

    /**
     * Sets the parent for advertise component.
     *
     * @param parent the new parent
     */
    @Override
    public void setParent(final ViewGroup parent) {
        // parent does not change during AdaptorController lifetime so need null check
        if (mParent == null) {
            // Only the first call assigns the parent. Later calls are ignored even when they pass
            // a different parent, and the null assertion applies only on that first call.
            Assert.assertNotNull("Parent can not be null", parent);
            mParent = parent;
        }
    }

    /**
     * Sets parameters that were given by publisher.
     * @param parameters publisher's params
     */
    @Override
    public void setClientTargetParams(final Map parameters) {
        mClientTargetParams = parameters;
    }

    /**
     * Gets the creative data which controls operation of the current adapter.
     *
     * @return creative data
     */
    @Override
    public ResponseBean.ResponseData getCurrentAdData() {
        return mCurrentState.getResponseData();
    }

    /**
     * Gets this object debug information.
     *
     * @return string representing this object for debug purpose
     */
    @Override
    public String toString() {
        final ResponseBean.ResponseData data = mCurrentState.getResponseData();
        return new StringBuilder()
            .append('\n').append(mTag).append(" crid is ").append(
                null != data
                    ? (Object) data.getCrid()
                    : "undefined yet"
            )
            .append("AdaptorController [mAdaptor=").append(mAdaptor)
            .append(", mRentavikListener=").append(mRentavikListener)
            .append(", mRentavikViewId=").append(mRentavikViewId)
            .append(", mContext=").append(mContext)
            .append(", mCurrentState=[").append(mCurrentState).append(']')
            .append(", mDestroyed=").append(mDestroyed)
            .append(", mFailedToShow=").append(mFailedToShow)
            .append(", mIsInterstitial=").append(mIsInterstitial)
            .append(", mIsPrefetchRequest=").append(mIsPrefetchRequest)
            .append(", mLifeCycleListener=").append(mLifeCycleListener)
            .append(", mParams=").append(mParams)
            .append(", mParent=").append(mParent)
            .append(", mNetworkName=").append(mNetworkName)
            .append(", TAG=").append(mTag)
            .append(", mTrackClickRequest=").append(mTrackClickRequest)
            .append(", mTrackShowRequest=").append(mTrackShowRequest)
            .append(", mViewHolder=").append(mViewHolder).append(']')
            .toString();
    }

    /**
     * Registers lifecycle listener in controller.
     *
     * @param lifeCycleListener lifecycle listener
     */
    @Override
    public void setLifeCycleListener(final IAdaptorController$IComponentQueueLifecycleListener lifeCycleListener) {
        mLifeCycleListener = lifeCycleListener;
    }

    /**
     * Shows whether this component should be prefetched.
     *
     * @return true if it is prefetch response, false otherwise
     */
    @Override
    public boolean isPrefetchRequest() {
        return mIsPrefetchRequest;
    }

    /**
     * Sets whether component is prefetched or not.
     *
     * @param isPrefetchRequest is prefetch call or not
     */
    @Override
    public void setPrefetchedRequest(final boolean isPrefetchRequest) {
        mIsPrefetchRequest = isPrefetchRequest;
    }

    /**
     * Gets lifecycle listener of queue manager.
     *
     * @return LifeCycle listener
     */
    IAdaptorController$IComponentQueueLifecycleListener getLifeCycleListener() {
        return mLifeCycleListener;
    }

    /**
     * Saves last response returned from server side. The {@link AdaptorController} saves only responses
     * with ads from 3rd parties SDKs.
     */
    private void saveSuccessResponse() {
        // mResponseSaver must be set through setResponseSaver before any load succeeds; it is
        // dereferenced without a check.
        if (mResponseSaver.isAllowedToSave()) {
            final ResponseBean lastResponse = mCurrentState.getFullResponse();
            final ResponseBean.ResponseData lastSuccessDisplayedData = mCurrentState.getResponseData();
            if (Utils.isThirdPartySDK(lastSuccessDisplayedData)) {
                // Replaces the full response's data with a one-element array holding the displayed
                // creative, so the saved response replays only that creative. This changes the
                // response object held in the state.
                lastResponse.setData(new ResponseBean.ResponseData[] {lastSuccessDisplayedData});
                mResponseSaver.saveLastResponse(lastResponse);
            }
        }
    }

    /**
     * Handles success completion of advert component loading.
     */
    void handleSuccessToLoad() {
        // Saving happens before the prefetch branch, so precached ads are saved too.
        saveSuccessResponse();

        if (isPrefetchRequest()) {
            // Prefetched ads skip cookies and tracking here; showPrecachedAd does both when the ad
            // is shown.
            handleSuccessToPrecache();
        } else {
            saveCookies();
            sendTrackShowRequest(); /*Track invoked only for ads displaying*/
            notifySuccessfullyShowed();
        }
    }

    /**
     * Handles success flow of creating ad for precache.
     */
    void handleSuccessToPrecache() {
        LOG.logInfo(mTag, "Component was created in prefetch mode. It will not be shown until request next ad.");
        mRentavikListener.didPrecacheAd(mNetworkName);
    }

    /**
     * Calls {@link IRentavikAdaptor#startTransaction(com.rentavik.lib.network.ResponseObject)}
     *
     * @param object response object that will be forwarded to
     *               {@link IRentavikAdaptor#startTransaction(com.rentavik.lib.network.ResponseObject) called method}
     */
    void beginTransaction(final ResponseObject object) {
        // Stored even when null, so handleErrorFlow logs what the adaptor actually received.
        mParams = object;
        // give publisher opportunity to provide us with some data for adaptors
        if (object != null && mClientTargetParams != null && mClientTargetParams.size() > 0) {
            // Publisher params are attached only when there is a non-empty map and a parsed object
            // to hold them.
            mParams.put("clientTargetingParams", mClientTargetParams);
        }
        mAdaptor.startTransaction(mParams);
    }

    /**
     * Fills up specified object with current values.
     *
     * @param object object to be filled up
     * @param controller controller from which values be taken
     */
    protected static void fillUpWithCurrentResponseData(final ResponseObject object, final AdaptorController controller) {
        if (object != null) {
            // The adaptor gets the whole server response along with the creative it runs.
            object.put("fullResponse", controller.getFullResponse());
            object.put("currentAdData", controller.getCurrentAdData());
        }
    }

    /**
     * Gets the data for current component. Parameters are parsed in background by
     * {@link AdaptorController$ParseParamsAsyncTask} and the result comes to its onPostExecute.
     */
    protected void getDataForComponent() {
        new AdaptorController$ParseParamsAsyncTask(this).execute(new Void[0]);
    }

    /**
     * Checks if current adaptor can continue transaction. The checking is good response from server
     * and porter adaptor working with params supporting precache action.
     *
     * @param object object that is result from {@link AdaptorController$ParseParamsAsyncTask} operation
     * @return false if false by current flow of showing adapter, true otherwise
     */
    boolean isContinueProcessing(final ResponseObject object) {
        // A null parse result stops processing at once, without touching autorefresh.
        boolean continueProcessing = object != null;
        if (continueProcessing) {
            // Autorefresh is set up before the prefetch checks, so it runs even when prefetching
            // is rejected below.
            initAutorefresh(object);
            if (mIsPrefetchRequest) {
                final IRentavikAdaptor$RentavikAdType adType = mAdaptor.getAdType();
                // A prefetch needs a known ad type; banner and other known types continue without
                // further checks.
                if (adType == IRentavikAdaptor$RentavikAdType.UNKNOWN_AD_TYPE) {
                    LOG.logInfo(mTag, "Current adaptor does not support precaching"
                            + " because RentavikAdType returned from adaptor is RentavikAdType.UNKNOWN_AD_TYPE.");
                    continueProcessing = false;
                } else if (adType == IRentavikAdaptor$RentavikAdType.INTERSTITIAL_AD_TYPE) {
                    // Interstitial prefetch also needs the adaptor to declare
                    // PRECACHE_INTERSTITIAL support.
                    continueProcessing = mAdaptor.supports(IRentavikAdaptor$AdaptorAction.PRECACHE_INTERSTITIAL.getCode());
                    if (!continueProcessing) {
                        LOG.logInfo(mTag, "Current adaptor does not support interstitial precaching.");
                    }
                }
            }
        }
        return continueProcessing;
    }

    /**
     * Handles exceptions which can occur while showing ad in different threads.
     *
     * @param controller AdaptorController instance
     * @param exception exception instance
     */
    static void handleErrorFlow(final AdaptorController controller, final Throwable exception) {
        final String stackTrace = Log.getStackTraceString(exception);
        final String parms = controller.mParams != null
                ? controller.mParams.toString() : null;
        LOG.logError(controller.mTag, "Caught an exception while showing ad for {0} component.\nCaused response: {1}",
                             controller.mNetworkName,  parms);
        LOG.logError(controller.mTag, "Stacktrace : {0}", stackTrace);
        // The failing creative is recorded before notifying, so it appears in the list the
        // lifecycle listener receives.
        controller.addComponentToFailedCollector();
        // Errors are always reported as non-cached failures.
        controller.notifyFailed(false);
    }

    /**
     * Handles data received from server. This method defines what data will be retrieved from
     * using current adaptor.
     *
     * @param controller AdaptorController instance
     */
    static void handleServerResponse(final AdaptorController controller) {
        final IRentavikAdaptor adaptor = controller.mAdaptor;
        final ViewHolder viewHolder = controller.mViewHolder;
        final IRentavikAdaptor$RentavikAdType adType = adaptor.getAdType();
        if (controller.isPrefetchRequest()) {
            // Precache process
            if (IRentavikAdaptor$RentavikAdType.INTERSTITIAL_AD_TYPE == adType) {
                // Interstitial precaching keeps the ad inside the adaptor, so no view is stored
                // for it.
                adaptor.precacheInterstitialAd();
            } else {
                final View adView = adaptor.precacheAd();
                // The view is about to be wrapped in a new layout. A view that already has a
                // parent cannot be added to another one, so this fails early.
                checkHasNoParent(adView);
                viewHolder.setPrecachedAdView(wrap(controller, adaptor, adView));
            }
        } else {
            // Getting of advert
            final View adView = adaptor.getNewAd();
            checkHasNoParent(adView);
            viewHolder.setAdView(wrap(controller, adaptor, adView));
        }
    }

    /**
     * Wraps view with {@link com.rentavik.lib.component.networkcomponent.HierarchyAwareLayout}.
     * If view is null then this method returns null.
     *
     * @param controller controller
     * @param adaptor required for construct HierarchyAwareLayout but actually can be taken from controller
     * @param view view to be wrapped
     * @return HierarchyAwareLayout built from view and adaptor
     */
    private static ViewGroup wrap(final AdaptorController controller,
                                  final IRentavikAdaptor adaptor,
                                  final View view) {
        // A null view leaves the holder slot null, which getView and ViewSwitcher treat as nothing
        // to show.
        return view != null
                ? new HierarchyAwareLayout(controller.getContext(), view, adaptor)
                : null;
    }

    /**
     * Checks whether view has no parent
     * @param view view to check
     */
    private static void checkHasNoParent(final View view) {
        if (view != null && view.getParent() != null) {
            throw new IllegalStateException("View MUST NOT have a parent!");
        }
    }

    /**
     * This method obtains current value of session length from response bean or taken value from
     * parameter dictionary and returns it.
     * @param object represents the params dictionary
     * @return number which is current value of session length or null if it was not detected
     */
    private Number getSessionLength(final ResponseObject object) {
        // A value in the creative data wins over the "sessionLength" parameter. The object must be
        // non-null; isContinueProcessing calls this only after its null check.
        Number result = getCurrentAdData().getSessionLength();
        if (result == null) {
            final Object sessionLength = object.get("sessionLength");
            try {
                if (sessionLength instanceof Number) {
                    result = (Number) sessionLength;
                } else if (sessionLength instanceof String) {
                    // A string is parsed as an int: "30" gives 30, while "30s" throws, is logged,
                    // and gives null.
                    result = Integer.parseInt((String) sessionLength);
                } else {
                    result = null;
                }
            } catch (final Exception e) {
                LOG.logWarning(mTag, "sessionLength is not a number.");
                result = null;
            }
        }
        return result;
    }

    /**
     * Tries to restart timer in autorefresh queue manager. Restart will performed if current
     * controller works in autorefresh mode and response has sessionLength parameter.
     * @param object the parsed params
     */
    private void initAutorefresh(final ResponseObject object) {
        // Prefetch controllers never change the autorefresh timer.
        if (!mIsPrefetchRequest) {
            final Number sessionLength = getSessionLength(object);
            final IAdaptorController$IComponentQueueLifecycleListener listener = getLifeCycleListener();
            // Only positive lengths restart autorefresh; 0 or negative values leave the current
            // state.
            if (sessionLength != null && sessionLength.intValue() > 0 && listener != null) {
                LOG.logInfo(mTag, "Session length presents in response: {0}."
                        + " Overriding current autorefresh state...", sessionLength);
                listener.startAutorefreshByParam(sessionLength.intValue());
            }
        }
    }

    /**
     * Creates adaptor listener and assigns to underline adaptor.
     */
    private void setAdaptorListener() {
        // The listener is attached before the async parse starts, so adaptor callbacks always find
        // it.
        mAdaptorListener = new AdaptorListener(this);
        mAdaptor.setAdaptorListener(mAdaptorListener);
    }

    /**
     * Starts ad component. The creative is taken from the current state; if it is missing or expired
     * the failure is reported and the state is cleared.
     */
    @Override
    public void start() {
        LOG.logInfo(mTag, "Server has passed an {0} advertise...", mNetworkName);
        mRentavikListener.attemptingToLoad(mNetworkName);

        LOG.logInfo(mTag, "Try to get data for this component if any...");
        final ResponseBean.ResponseData adData = getNotExpiredResponseData();
        if (adData != null) {
            setAdaptorListener();
            LOG.logInfo(mTag, adData.toString());
            getDataForComponent();
        } else {
            // The cache flag is read before clearState(), which discards the state it comes from.
            notifyFailed(mCurrentState.getFullResponse().isIsLoadedFromCache());
            mCurrentState.clearState();
        }
    }

    /**
     * Obtains ResponseData from state and then in case when the creative is expired, logs the
     * expiration and removes last possible successfuls response if it from cache. Always returns
     * NULL if an empty or expired ResponseData is presented.
     * @return the not expired ResponseData or null otherwise
     */
    private ResponseBean.ResponseData getNotExpiredResponseData() {
        ResponseBean.ResponseData adData = mCurrentState.getResponseData();
        if (Utils.isAdExpired(adData)) {
            LOG.logDebug(mTag, "Ad expired {0}.", adData);

            // An expired response that came from the cache is deleted so it is not loaded again.
            if (mCurrentState.getFullResponse().isIsLoadedFromCache()) {
                mResponseSaver.deleteLastResponse();
            }

            adData = null;
        }
        return adData;
    }

    /**
     * Stopping of AdaptorController routine. Adaptor listener will be stopped and will be called {@link IRentavikAdaptor#stop()}
     */
    @Override
    public void stop() {
        if (mAdaptorListener != null) {
            // The listener is stopped before the adaptor, so events the adaptor emits while
            // stopping are handled by a stopped listener.
            mAdaptorListener.forceStop();
        }
        mAdaptor.stop();
    }

    /**
     * Support method for getting name of network.
     *
     * @return the network name declared in response
     */
    @Override
    public String getNetworkName() {
        return mAdaptor.getNetworkName();
    }

    /**
     * Sets rentavik view id, creates controller tag and {@link Utils$DebugWrapper} for logging debug information
     * receiving advert component.
     *
     * @param rentavikViewId the new rentavik view id
     */
    private void setRentavikViewId(final String rentavikViewId) {
        mRentavikViewId = rentavikViewId;
        // For example, view id "v1" and network "net" give the tag "v1 adaptor controller-> net".
        mTag = mRentavikViewId + " adaptor controller-> " + mNetworkName;
        mDebugger = Utils$DebugWrapper.getDebugger(mTag);
        mTrackRequestSender.setRentavikViewId(mRentavikViewId);
    }

    /**
     * Gets the full server response.
     *
     * @return the full response
     */
    protected ResponseBean getFullResponse() {
        return mCurrentState.getFullResponse();
    }

    @Override
    public IRentavikAdListener getBursltlyAdListener() {
        return mRentavikListener;
    }

    /**
     * Gets the {@link TrackShowRequest}. This allows to prepare request to be send to
     * server. Particularly it allows set data into request.
     * @return the object
     */
    TrackShowRequest getTrackShowRequest() {
        return mTrackShowRequest;
    }

    /**
     * Gets the {@link TrackClickRequest}. This allows to prepare request to be send to
     * server. Particularly it allows set data into request.
     * @return the object
     */
    TrackClickRequest getTrackClickRequest() {
        return mTrackClickRequest;
    }

    /**
     * Gets the {@link com.rentavik.lib.component.ComponentState}. Represents current state
     * of component state.
     * @return the object instance
     */
    ComponentState getCurrentState() {
        return mCurrentState;
    }

    /**
     * Gets the context.
     * @return the context object
     */
    Context getContext() {
        return mContext;
    }

    /**
     * @return the mResponseSaver
     */
    ResponseSaver getResponseSaver() {
        return mResponseSaver;
    }

    /**
     * Must be called before start(); the expiry and success paths use the saver without a null
     * check.
     */
    @Override
    public void setResponseSaver(final ResponseSaver responseSaver) {
        mResponseSaver = responseSaver;
    }
}
