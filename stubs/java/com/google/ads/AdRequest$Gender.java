// Stand-in for the AdMob SDK (com.google.ads): the gender a request targets.
package com.google.ads;

public enum AdRequest$Gender {
	UNKNOWN, MALE, FEMALE
}
