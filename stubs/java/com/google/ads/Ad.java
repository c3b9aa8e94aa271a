// Stand-in for the AdMob SDK (com.google.ads): an ad, banner or interstitial. No ad network is rebuilt.
package com.google.ads;

public interface Ad {
}
