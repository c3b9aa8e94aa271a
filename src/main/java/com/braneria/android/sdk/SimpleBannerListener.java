package com.braneria.android.sdk;

/**
 * simple banner interface, if low level events aren't needed
 */
public abstract class SimpleBannerListener implements BannerListener {

  @Override
  public void onFailedToReceiveAd(BannerView bannerView) {
  }

  @Override
  public void onReceivedAd(BannerView bannerView) {
  }

}
