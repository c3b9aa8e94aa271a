/*
 * Reports banner ad clicks from the ad library back to the game server. Among the listener
 * callbacks, only a click does anything, and the rest are left empty. On each click it builds an
 * AdClick message from the activity's ad id and the current time, then sends it through the
 * activity's client.
 */
package com.prirevik.bob;

import com.badlogic.gdx.Gdx;
import com.rentavik.lib.ui.AdSize;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.prirevik.bob.messages.AdClick;
import com.prirevik.bob.messages.Platform;

import java.util.Date;

public final class RentavikBannerListener implements IRentavikAdListener {
   
   private GameActivity activity;
   private RentavikView bannerView;
   
   public RentavikBannerListener( GameActivity activity, RentavikView bannerView ) {
      this.activity = activity;
      this.bannerView = bannerView;
   }
   
   @Override
   public final void adNetworkDismissFullScreen( final String adSource ) {
   }

   @Override
   public final void adNetworkPresentFullScreen( final String adSource ) {
   }

   @Override
   public final void adNetworkWasClicked( final String adSource ) {
      Gdx.app.log( "Banner Ad", "Clicked" );
      AdClick click = new AdClick();
      click.clickType = Platform.ANDROID;
      // The ad id is read from the activity at click time, not when the listener is constructed.
      click.adId = activity.getAdId();
      click.clickTime = new Date();
      // A null source becomes an empty string, so details is never null in the message.
      click.details = ( adSource == null ? "" : adSource );
      // The message goes out through whatever client the activity returns at the moment of the
      // click.
      activity.getClient().send( click );
   }

   @Override
   public final void attemptingToLoad( final String adSource ) {
   }

   @Override
   public final void didLoad( final String adSource, boolean precached ) {
   }
   
   @Override
   public final void didPrecacheAd( final String adSource ) {
   }

   @Override
   public final void failedToDisplayAds() {
   }

   @Override
   public final void failedToLoad( final String adSource ) {
   }

   @Override
   public final void finishRequestToServer() {
   }

   @Override
   public final void requestThrottled( int seconds ) {
   }

   @Override
   public final void startRequestToServer() {
   }

   @Override
   public final void viewDidChangeSize( AdSize previousSize, AdSize newSize ) {
   }

   @Override
   public final void onCollapse() {
   }

   @Override
   public final void onExpand(boolean shouldLoadToLandingPage) {
   }
   
   @Override
   public final void onHide() {
   }
   
   @Override
   public final void onShow() {
   }
}
