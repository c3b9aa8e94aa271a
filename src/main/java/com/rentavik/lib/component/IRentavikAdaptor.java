package com.rentavik.lib.component;

import android.view.View;

import java.util.Map;

/**
 * Adaptor of one ad network: creates the network's view for the creative the server answered and
 * reports its lifecycle to the {@link IRentavikAdaptorListener} the controller sets.
 */
public interface IRentavikAdaptor {

    String getNetworkName();

    IRentavikAdaptor$RentavikAdType getAdType();

    View getNewAd();

    View precacheAd();

    void precacheInterstitialAd();

    void showPrecachedInterstitialAd();

    boolean supports(String action);

    void startTransaction(Map paramsFromServer);

    void endTransaction(IRentavikAdaptor$TransactionCode code);

    void setAdaptorListener(IRentavikAdaptorListener adaptorListener);

    void startViewSession();

    void endViewSession();

    void pause();

    void resume();

    void stop();

    void destroy();
}
