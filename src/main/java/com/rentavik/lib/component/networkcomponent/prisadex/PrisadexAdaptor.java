/*
 * Supplies Prisadex banner ads to the Rentavik adaptor framework. The constructor starts the
 * AdManager singleton on the context and looks up private AdManagerService methods by reflection.
 * Each getNewAd sets the application id, builds a configured BannerAdView wired to a
 * PrisadexLifecycleAdaptor and a sync listener, requests a resync, and returns the banner inside a
 * ClickAwareWrapper. Service calls go through the configurator's connection and do nothing until
 * it holds a service.
 */
package com.rentavik.lib.component.networkcomponent.prisadex;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor$RentavikAdType;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.prisadex.advertising.AdManager;
import com.prisadex.advertising.AdManagerService;
import com.prisadex.advertising.BannerAdView;
import com.prisadex.advertising.ThriftSource;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Banner adaptor for Prisadex. It drives the SDK service through reflection on private
 * AdManagerService methods.
 */
final class PrisadexAdaptor extends AbstractAdaptor {

    private static final String NETWORK_NAME = "prisadex";
    private static final String PRISADEX_ADAPTOR_COLLECTED_BY_GC = "Prisadex adaptor was collected by GC.";

    private AdManager mAdManager;

    /**
     * Looked up once in the constructor; getMethod leaves a field null when the lookup fails.
     */
    private Method mSetId;
    private Method mRefreshMethod;
    private final PrisadexConfigurator mConfigurator;

    private PrisadexAdaptor$SynchronizationListener mSynchronizationListener;

    BannerAdView mBanner;
    /**
     * Set by PrisadexAdaptor$PrisadexListener.onAdVisible and reset by getNewAd; stop dismisses
     * the banner only when it is true.
     */
    boolean mShouldBeDestroyed;

    PrisadexLifecycleAdaptor mPrisadexLifecycleAdaptor;

    PrisadexAdaptor(Context context, String adapterKey) {
        super(context, adapterKey);
        // mTag is also read by PrisadexAdaptor$SynchronizationListener for its log lines.
        mTag = adapterKey + " " + PrisadexAdaptor.class.getSimpleName();

        mSetId = getMethod("setApplicationId", String.class);
        mRefreshMethod = getMethod("runCleanSync");

        mAdManager = AdManager.getInstance();
        // The context is cast to Activity, so constructing with any other Context throws
        // ClassCastException.
        Activity activity = (Activity) getContext();
        mAdManager.setCurrentActivity(activity);
        mAdManager.start(activity);

        mConfigurator = new PrisadexConfigurator(mTag, getContext());
    }

    @Override
    public final void resume() {
        mAdManager.resume((Activity) getContext());
    }

    /**
     * Finds a declared, possibly private, AdManagerService method and makes it accessible; a
     * security or lookup failure is logged and gives null.
     */
    private static Method getMethod(String name, Class... parameters) {
        try {
            Method method = AdManagerService.class.getDeclaredMethod(name, parameters);
            method.setAccessible(true);
            return method;

        } catch (SecurityException e) {
            LOG.logError(PrisadexAdaptor.class.getSimpleName(), e.getMessage());

        } catch (NoSuchMethodException e) {
            LOG.logError(PrisadexAdaptor.class.getSimpleName(), e.getMessage());
        }

        return null;
    }

    @Override
    public final View getNewAd() {
        // Reset first so stop leaves the new banner alone until the listener sees it become
        // visible.
        mShouldBeDestroyed = false;
        mPrisadexLifecycleAdaptor = new PrisadexLifecycleAdaptor(new PrisadexAdaptor$PrisadexListener(this),
            getViewId());

        setNewApplicationId(mConfigurator.getApplicationId());

        // createBanner attaches mPrisadexLifecycleAdaptor to the banner, and setSyncListener
        // stores the new mBanner, so the lifecycle adaptor must exist before the first call and
        // the banner before the second.
        createBanner();
        
        setBannerLifecycle(mPrisadexLifecycleAdaptor);

        setSyncListener();

        // Releases the wake lock and calls runCleanSync; when the sync completes, the sync
        // listener prepares the banner.
        synchronizePrisadexCache();

        ClickAwareWrapper wrapper = new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(),
            getNetworkName());
        wrapper.addView(mBanner);
        return wrapper;
    }

    private void setSyncListener() {
        // One listener is created lazily and reused; only its weak banner and lifecycle references
        // change per ad.
        if (mSynchronizationListener == null) {
            mSynchronizationListener = new PrisadexAdaptor$SynchronizationListener(this);
        }
        mSynchronizationListener.setBannerView(mBanner);
        mSynchronizationListener.setLifecycleAdaptor(mPrisadexLifecycleAdaptor);

        mAdManager.setSyncListener(mSynchronizationListener);
    }

    private void createBanner() {
        mBanner = new BannerAdView(getContext());
        mBanner.setAdListener(mPrisadexLifecycleAdaptor);
        mConfigurator.setLayoutParametersResolver(getLayoutParamsResolver());
        mConfigurator.configure(mBanner);
    }

    private void setNewApplicationId(String value) {
        invokeServiceMethod(mSetId, value);
    }

    private void synchronizePrisadexCache() {
        releaseWakeLock();
        invokeServiceMethod(mRefreshMethod);
    }

    private void releaseWakeLock() {
        try {
            // Reads the field named f from the connected service, then the ThriftSource field
            // named b from that object, and casts the result to a WakeLock. The lock is released
            // only if held. Any failure, including no connected service or a missing field, is
            // logged as a warning instead of thrown.
            Field serviceField = AdManagerService.class.getDeclaredField("f");
            serviceField.setAccessible(true);
            Field thriftWakeLockField = ThriftSource.class.getDeclaredField("b");
            thriftWakeLockField.setAccessible(true);

            PowerManager.WakeLock wakelock = (PowerManager.WakeLock) thriftWakeLockField.get(serviceField.get(mConfigurator.getConnection()
                .getService()));
            if ((wakelock != null) && (wakelock.isHeld())) {
                wakelock.release();
                LOG.logDebug(mTag, "Wake lock released.");
            }

        } catch (Exception e) {
            LOG.logWarning(mTag, Log.getStackTraceString(e));
        }
    }

    private void invokeServiceMethod(Method method, Object... values) {
        // With no service yet, the application id and the resync are both skipped; invocation
        // errors are logged.
        AdManagerService service = mConfigurator.getConnection().getService();

        if (service != null) {
            try {
                method.invoke(service, values);

            } catch (IllegalArgumentException e) {
                LOG.logError(mTag, e.getMessage());

            } catch (IllegalAccessException e) {
                LOG.logError(mTag, e.getMessage());

            } catch (InvocationTargetException e) {
                LOG.logError(mTag, e.getMessage());
            }
        }
    }

    @Override
    public final View precacheAd() {
        // Precaching builds the same wrapped banner as getNewAd.
        return getNewAd();
    }

    @Override
    public final String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public final void stop() {
        super.stop();

        // The banner is dismissed and dropped only once it has been shown, but the wake lock is
        // released on every stop.
        if ((mBanner != null) && mShouldBeDestroyed) {
            mBanner.dismiss();
            mBanner = null;
        }

        releaseWakeLock();
    }

    @Override
    public final void destroy() {
        super.destroy();

        try {
            // Both calls share one try, so a failure while unbinding skips mAdManager.stop; either
            // failure is logged as a warning.
            unBindFromPrisadexService();
            mAdManager.stop((Activity) getContext());

        } catch (Exception e) {
            LOG.logWarning(mTag, e.getMessage());
        }

        mAdManager = null;
        mSetId = null;

        mConfigurator.setConnection(null);
    }

    @Override
    public final boolean supports(String type) {
        // Every ad type string is accepted.
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void checkParameters(Map params) {
        mConfigurator.setLayoutParametersResolver(getLayoutParamsResolver());
        mConfigurator.initConfigurator(params);
    }

    private void unBindFromPrisadexService() {
        getContext().unbindService(mConfigurator.getConnection());
    }

    @Override
    public final IRentavikAdaptor$RentavikAdType getAdType() {
        return IRentavikAdaptor$RentavikAdType.BANNER_AD_TYPE;
    }
}
