package com.millennialmedia.android;

/**
 * Callbacks reporting an ad view's request outcome, clicks, overlay launch and caching progress.
 */
public interface MMAdView$MMAdListener {
    public void MMAdReturned(MMAdView adView);
    public void MMAdFailed(MMAdView adView);
    public void MMAdClickedToOverlay(MMAdView adView);
    public void MMAdOverlayLaunched(MMAdView adView);
    public void MMAdClickedToNewBrowser(MMAdView adView);
    public void MMAdCachingCompleted(MMAdView adView, boolean success);
    public void MMAdRequestIsCaching(MMAdView adView);
}
