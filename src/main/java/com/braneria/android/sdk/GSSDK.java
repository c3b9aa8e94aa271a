package com.braneria.android.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * A singleton class that represents the SDK.
 */
public abstract class GSSDK {
   public static final int GS_ACTIVITY_RESULT = 412;

   /**
    * @param orientation
    */
   public abstract void setOrientation(int orientation);

   /**
    * @return true if an ad is ready to view
    */
   public abstract boolean isAdReady();

   /**
    * @param anActivity activity on top of which an ad should be launched
    */
   public abstract boolean displayAd(Activity anActivity);

   /**
    * Initializes the SDK with client Id and returns the singleton instance.
    *
    * @param appContext Android application context to be used to initialize the SDK
    * @param clientId a string that uniquely identifies the application (client)
    * @return the singleton instance of the SDK
    */
   public static GSSDK initialize(Context appContext, String clientId) {
      return GSSDKImpl.initializeInstance(appContext, clientId);
   }

   /**
    * Returns the shared instance of this class. If the shared instance hasn't yet been
    * initialized, this method returns null.
    *
    * @return the singleton instance of this class
    */
   public static GSSDK getSharedInstance() {
      return GSSDKImpl.getInstance();
   }
}
