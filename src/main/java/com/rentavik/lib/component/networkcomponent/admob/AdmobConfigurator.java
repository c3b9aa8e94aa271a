/*
 * Turns a parameter map into AdMob banner or interstitial settings and copies the targeting part
 * onto each AdRequest. initConfigurator must run first. It clears keywords and gender and applies
 * client targeting. It then reads the pubID, interstitial flag, size, autorefresh flag and test
 * device, plus the AdMob birthday, gender and keyWords params, which override the client values
 * when present. configure then copies only the non-null targeting fields onto a request, and the
 * getters expose the rest to the code that builds the ad view.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest$Gender;
import com.google.ads.AdSize;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class AdmobConfigurator extends AbstractNetworkConfigurator {
	public static final String BANNER_300X250 = "300x250";
	public static final String BANNER_468X60 = "468x60";
	public static final String BANNER_728X90 = "728x90";
	public static final String BANNER_SMART = "smart";
	/**
	 * Publisher id, trimmed of surrounding whitespace in initConfigurator.
	 */
	private String mAdPubId;

	private AdSize mAdSize;
	private boolean mIsInterstitial;
	/**
	 * Set only through setPrefetchInterstitial; initConfigurator leaves it untouched, so it
	 * survives reconfiguration.
	 */
	private boolean mIsPrefetchInterstitial;
	private boolean mSuppressAdmobAutorefresh;
	private String mTag = "AdmobConfigurator";
	private String mDeviceTestId;
	private AdRequest$Gender mGender;
	private Date mBirthday;
	private Set mKeyWords;

	private static final LoggerExt LOG = LoggerExt.getInstance();

	/**
	 * Entry point for callers holding an untyped object; anything other than an AdRequest fails
	 * the cast with ClassCastException.
	 */
	public void configure(Object content) {
		configure((AdRequest) content);
	}

	public void initConfigurator(Map params) {
		mKeyWords = null;
		mGender = null;
		// Runs after the resets above, and the "birthday", "gender" and "keyWords" params below
		// replace what it sets only when they are given.
		applyClientTargetingIfAllowed(params);

		mAdPubId = (String) params.get("pubID");
		Utils.checkNotNull(mAdPubId, "pubID can not be null");
		mAdPubId = mAdPubId.trim();
		String isFullscreen = (String) params.get("isInterstitial");
		// Only "YES" in any letter case enables interstitial mode; a missing param or any other
		// value gives false.
		mIsInterstitial = isFullscreen != null
				&& isFullscreen
						.equalsIgnoreCase("YES");
		String adSizeStr = (String) params.get("adSize");
		mAdSize = getAdSize(adSizeStr);
		String supressAutorefresh = (String) params.get("supressAutorefresh");
		// Boolean.valueOf gives true only for "true" ignoring case, so null or "yes" leave the
		// flag false.
		mSuppressAdmobAutorefresh = Boolean.valueOf(supressAutorefresh);

		mDeviceTestId = (String) params.get("testDeviceId");
		// A test device id also switches every request built by configure into testing mode.
		if(mDeviceTestId != null) LOG.logInfo(mTag, "AdMob testing mode enabled. Device test id: {0}", mDeviceTestId);
		setBirthday(params);
    	setGender(params);
    	setKeyWords(params);
	}

	protected void applyClientTargetingParamsToNetwork(Map params) {
		// Client targeting uses the "dateOfBirth" key with the same dd-MM-yyyy pattern as the
		// AdMob "birthday" param, e.g. "07-03-1990".
		mBirthday = Utils.getDateFromString((String) params.get("dateOfBirth"), "dd-MM-yyyy");
		Object genderStr = params.get("gender");
		// Defaults to UNKNOWN; only the exact lowercase strings "male" and "female" change it, so
		// "Male" stays UNKNOWN.
		mGender = AdRequest$Gender.UNKNOWN;

		if(genderStr != null) {
			if(genderStr.equals("male")) {
				mGender = AdRequest$Gender.MALE;
			} else if(genderStr.equals("female")) {
				mGender = AdRequest$Gender.FEMALE;
			}
		}

		Object keyWords = params.get("keyWords");
		if(keyWords != null) {
			// Client keywords are space separated, so "cars sport" becomes {"cars", "sport"}. A
			// capacity of length/0.75 keeps the set from resizing: 3 words give capacity 4, whose
			// 0.75 threshold is 3.
			String kw[] = ((String) keyWords).split(" ");
			mKeyWords = new HashSet(((int) (kw.length / 0.75F)));
			mKeyWords.addAll(Arrays.asList(kw));
		}
	}

	public void configure(AdRequest request) {
		// Each field is applied only when set, so the request keeps its own value for anything
		// left null.
		if(mBirthday != null) {
			request.setBirthday(mBirthday);
		}
		if(mGender != null) {
			request.setGender(mGender);
		}
		if(mKeyWords != null) {
			request.setKeywords(mKeyWords);
		}
		if(mDeviceTestId != null) {
			// The device is registered and testing is switched on together.
			request.addTestDevice(mDeviceTestId);
			request.setTesting(true);
		}
	}

	private void setBirthday(Map params) {
		String birthdate = (String) params.get("birthday");
		if(birthdate != null) {
			mBirthday = Utils.getDateFromString(birthdate, "dd-MM-yyyy");
			LOG.logDebug(mTag, "AdMob birthday param: ", mBirthday);
		}
	}

	private void setGender(Map params) {
		String gender = (String) params.get("gender");
		if(gender != null) {
			// Matches "male" ignoring case; every other non-null value, e.g. "f", maps to FEMALE.
			mGender = gender.equalsIgnoreCase("male") ? AdRequest$Gender.MALE : AdRequest$Gender.FEMALE;
			LOG.logDebug(mTag, "AdMob gender param: ", mGender);
		}
	}

	private void setKeyWords(Map params) {
		String keyWords = (String) params.get("keyWords");
		if(keyWords != null && keyWords.length() > 0) {
			// AdMob keywords are semicolon separated, e.g. "cars;sport"; an empty string is
			// skipped, so it does not replace keywords set earlier by client targeting.
			String kw[] = keyWords.split(";");
			mKeyWords = new HashSet(((int) (kw.length / 0.75F)));
			mKeyWords.addAll(Arrays.asList(kw));
			LOG.logDebug(mTag, "AdMob keywords param: ", mKeyWords);
		}
	}

	static AdSize getAdSize(String adSizeStr) {
		// BANNER is the fallback for null or unrecognised sizes. Calling equalsIgnoreCase on the
		// constant makes a null argument safe. For example, "SMART" maps to SMART_BANNER and
		// "320x50" to BANNER.
		AdSize adSize = AdSize.BANNER;
		if (BANNER_300X250.equalsIgnoreCase(adSizeStr)) {
			adSize = AdSize.IAB_MRECT;
		} else if (BANNER_468X60.equalsIgnoreCase(adSizeStr)) {
			adSize = AdSize.IAB_BANNER;
		} else if (BANNER_728X90.equalsIgnoreCase(adSizeStr)) {
			adSize = AdSize.IAB_LEADERBOARD;
		} else if (BANNER_SMART.equalsIgnoreCase(adSizeStr)) {
			adSize = AdSize.SMART_BANNER;
		}
		return adSize;
	}

	String getAdPubId() {
		return mAdPubId;
	}

	void setPrefetchInterstitial (boolean flag) {
		mIsPrefetchInterstitial = flag;
	}

	boolean isPrefetchInterstitial() {
		return mIsPrefetchInterstitial;
	}

	boolean isInterstitial() {
		return mIsInterstitial;
	}

	AdSize getAdSize() {
		return mAdSize;
	}

	boolean isSuppressAdmobAutorefresh() {
		return mSuppressAdmobAutorefresh;
	}
}
