// Stand-in for the AdMob SDK (com.google.ads): why a request failed.
package com.google.ads;

public enum AdRequest$ErrorCode {
	NO_FILL
}
