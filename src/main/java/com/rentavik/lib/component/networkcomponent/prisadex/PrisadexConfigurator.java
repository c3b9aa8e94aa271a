/*
 * Keeps Prisadex settings read from a parameter map and copies them onto a BannerAdView. The
 * constructor creates the service connection and binds to AdManagerService at once.
 * initConfigurator reads appId, slot name, size and keywords, falling back to the slot layout size
 * when a width or height is 0. It throws if the connection has no service yet, after retrying the
 * bind. setLayoutParametersResolver must be called before initConfigurator for that fallback to
 * apply.
 */
package com.rentavik.lib.component.networkcomponent.prisadex;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.rentavik.lib.component.LayoutParametersResolver;
import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.prisadex.advertising.AdManagerService;
import com.prisadex.advertising.BannerAdView;

import java.util.Map;

/**
 * Prisadex specific configurator class.
 */
class PrisadexConfigurator extends AbstractNetworkConfigurator {
    /**
     * Logger shared by all Prisadex configurators.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();
    
    /**
     * Static, so it is shared by all instances; each constructor sets it again.
     */
    private static String sTag;

    private static final String WIDTH_KEY = "width";
    private static final String HEIGHT_KEY = "height";
    private static final String APP_ID_KEY = "appId";

    private String mApplicationId;
    private String mSlotName;
    private String mSlotKeywords;
    private String mBlockedKeywords;
    private LayoutParametersResolver mLayoutParametersResolver;
    private Context mContext;
    private PrisadexAdaptor$MidialetsServiceConnection mConnection;
    /**
     * Becomes true once bindService returns true; it stops later bind attempts.
     */
    private boolean mConnected;
    private Integer mWidth;
    private Integer mHeight;

    /**
     * Object entry point; any view that is not a BannerAdView throws ClassCastException.
     */
    public void configure(Object view) {
        configure((BannerAdView) view);
    }

    /**
     * Default constructor.
     * 
     * @param tag the tag passed to the service connection
     * @param context the context used to bind to the Prisadex service
     */
    PrisadexConfigurator(final String tag, final Context context) {
        this.mConnection = new PrisadexAdaptor$MidialetsServiceConnection(tag);
        this.mContext = context;
        sTag = "PrisadexConfigurator";
        bindToPrisadexService();
    }

    public void initConfigurator(final Map pParams) {
        this.applyClientTargetingIfAllowed(pParams);

        mApplicationId = (String) pParams.get(APP_ID_KEY);
        Utils.checkNotNull(mApplicationId, "appId can not be null");

        mSlotName = (String) pParams.get("slotName");

        // A size of 0 means not given and selects the slot-size fallback below.
        mWidth = Utils.getIntValue((String) pParams.get(WIDTH_KEY), 0);
        // Reads "height" and falls back to the "heigth" key only when "height" is absent.
        mHeight = Utils.getIntValue((String) (pParams.get(HEIGHT_KEY) != null ? pParams.get(HEIGHT_KEY) : pParams.get("heigth")), 0);

        // Without a resolver, a zero width or height stays 0 and is passed to the view as is.
        if (mLayoutParametersResolver != null) {
            final ViewGroup.LayoutParams params = mLayoutParametersResolver.resolveParameters();
            if (mWidth == 0) {
                LOG.logInfo(sTag, "No 'width' in params. Using slot size by default.");
                // A slot declared as MATCH_PARENT (-1) or WRAP_CONTENT (-2) stores that negative
                // constant as the size.
                mWidth = params.width;
            }
            if (mHeight == 0) {
                LOG.logInfo(sTag, "No 'height' in params. Using slot size by default.");
                mHeight = params.height;
            }            
        }        

        // Blocked keywords are replaced every call, null when absent.
        mBlockedKeywords = (String) pParams.get("blockedKeywords");
        Object slotKeywords = pParams.get("slotKeywords");
        // A missing slotKeywords entry keeps the earlier value, such as keywords set by
        // applyClientTargetingParamsToNetwork, instead of clearing it.
        mSlotKeywords = slotKeywords != null ? (String) slotKeywords : mSlotKeywords;

        // fail-safe
        if (mConnection.getService() == null) {
            // The bind is retried but the call still throws, so the caller must call
            // initConfigurator again; the values read above stay stored.
            bindToPrisadexService();
            throw new IllegalArgumentException("Not connected to Prisadex service yet. Try later.");
        }
    }

    @Override
    protected void applyClientTargetingParamsToNetwork(final Map pClientParams) {
        String keywords = (String) pClientParams.get("keyWords");
        if (keywords != null) {
            // Spaces become commas, e.g. "cars sport" becomes "cars,sport"; a missing keyWords
            // entry leaves mSlotKeywords unchanged.
            mSlotKeywords = keywords.replace(' ', ',');
        }
    }

    /**
     * Copies the stored values, nulls included, so initConfigurator should run first.
     */
    public void configure(final BannerAdView pView) {
        pView.setSlotName(mSlotName);
        pView.setSlotKeywords(mSlotKeywords);
        pView.setBlockedKeywords(mBlockedKeywords);
        pView.setWidth(mWidth);
        pView.setHeight(mHeight);
    }

    private void bindToPrisadexService() {
        // An exception from bindService is logged and counted as not bound, so the error log below
        // follows.
        if (!mConnected) {
            try {
                mConnected = mContext.bindService(new Intent(mContext, AdManagerService.class), mConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                LOG.logWarning(sTag, e.getMessage());
            }
            if (!mConnected) {
                LOG.logError(sTag, "Could not bind to AdManager service!");
            }
        }
    }

    /**
     * Only read by initConfigurator, so setting it afterwards has no effect until the next call.
     */
    void setLayoutParametersResolver(LayoutParametersResolver layoutParametersResolver) {
        this.mLayoutParametersResolver = layoutParametersResolver;
    }

    PrisadexAdaptor$MidialetsServiceConnection getConnection() {
        return mConnection;
    }

    /**
     * Replacing the connection does not bind it; bindToPrisadexService skips binding once
     * mConnected is true.
     */
    void setConnection(PrisadexAdaptor$MidialetsServiceConnection connection) {
        this.mConnection = connection;
    }

    String getApplicationId() {
        return mApplicationId;
    }
}
