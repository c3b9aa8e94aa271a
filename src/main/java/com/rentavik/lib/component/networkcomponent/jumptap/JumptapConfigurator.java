/*
 * Turns a server parameter map and client targeting values into fields, then copies them onto a
 * Jumptap JtAdWidgetSettings. initConfigurator must run before configure, because it reads the
 * required publisher id, the optional ids and labels, the refresh period, the flags and the
 * targeting values. Gender and adult content are normalised through private helpers, and so is
 * income on the client targeting path. configure then sets each field on the settings and skips
 * null optional strings.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

import android.graphics.Color;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.Utils;
import com.jumptap.adtag.JtAdWidgetSettings;

import java.util.Map;

class JumptapConfigurator extends AbstractNetworkConfigurator {

    public static final String APPLICATION_ID = "applicationId";
    public static final String APPLICATION_VERSION = "applicationVersion";
    public static final String AD_SPOT = "adSpot";
    public static final String IS_INTERSTITIAL = "isInterstitial";
    public static final String DISMISS_LABEL = "dismissLabel";

    private static final String PUBLISHER_ID = "publisherId";
    private static final String SITE_ID = "siteId";
    private static final String REFRESH_PERIOD_IN_SEC = "refreshPeriodInSec";
    private static final String SHOULD_SEND_LOCATION = "shouldSendLocation";
    private static final String AD_TRANSPARENT_BGR_KEY = "transparentBgr";

    private String mApplicationId;
    private String mApplicationVersion;
    private String mSpotId;
    private String mPublisherId;
    private String mSiteId;
    private String mDismissLabel;

    private String mCountry;
    private String mGender;
    private String mAge;
    private String mPostalCode;
    private String mHhi;
    private String mAdultContent;

    private String mLanguage;

    private int mRefreshPeriodInSec = 0;
    private boolean mIsInterstitial;
    /**
     * Never read from the parameter map; only setPrecacheInterstitial changes it, so it stays
     * false until a caller marks the interstitial as cached.
     */
    private boolean mIsPrecacheInterstitial;
    private boolean mShouldSendLocation = true;
    private boolean mTransparentBackground;

    @Override
    public void configure(Object settings) {
        // Overrides the untyped base method; the argument must be a JtAdWidgetSettings or the cast
        // throws ClassCastException.
        configure((JtAdWidgetSettings) settings);
    }

    @SuppressWarnings("unchecked")
    public void initConfigurator(Map params) {
        // Runs before the targeting keys below. For postal code, country, age, gender, hhi and
        // adult content, a key present in params replaces any earlier field value, while an absent
        // or unrecognised key leaves that value unchanged.
        applyClientTargetingIfAllowed(params);

        mPublisherId = (String) params.get(PUBLISHER_ID);
        // The publisher id is the one required key, since configure passes it to setPublisherId
        // with no null check.
        Utils.checkNotNull(mPublisherId, "'publisherId' is unset. Set it on server.");

        Object isInterstitialStr = params.get(IS_INTERSTITIAL);
        // Only "YES" in any case enables interstitial mode: "yes" gives true, while "true", "1" or
        // a missing key give false.
        mIsInterstitial = isInterstitialStr != null ? ((String) isInterstitialStr).equalsIgnoreCase("YES") : false;

        mSiteId = (String) params.get(SITE_ID);
        mSpotId = (String) params.get(AD_SPOT);
        mDismissLabel = (String) params.get(DISMISS_LABEL);

        mRefreshPeriodInSec = Utils.getIntValue((String)params.get(REFRESH_PERIOD_IN_SEC), 0);

        mApplicationId = (String)params.get(APPLICATION_ID);
        mApplicationVersion = (String)params.get(APPLICATION_VERSION);

        // Boolean.parseBoolean gives false for a missing key, so the field's initial true is
        // replaced and location sending stays on only when the map holds "true" in any case.
        mShouldSendLocation = Boolean.parseBoolean((String)params.get(SHOULD_SEND_LOCATION));
        mTransparentBackground = Boolean.parseBoolean((String)params.get(AD_TRANSPARENT_BGR_KEY));

        mLanguage = (String) params.get("language");
        
        Object targetingProperty = params.get("postalCode");
        mPostalCode = targetingProperty != null ? (String) targetingProperty : mPostalCode;

        targetingProperty = params.get("country");
        mCountry = targetingProperty != null ? (String) targetingProperty : mCountry;

        targetingProperty = params.get("age");
        mAge = targetingProperty != null ? (String) targetingProperty : mAge;

        // "Female" becomes "f"; a value other than male or female maps to null and keeps the
        // earlier gender.
        String genderParameter = getGenderType((String) params.get("gender"));
        mGender = genderParameter != null ? genderParameter : mGender;

        targetingProperty = params.get("hhi");
        mHhi = targetingProperty != null ? (String) targetingProperty : mHhi;

        String adultParameter = getAdultContentPolicy((String) params.get("adultContent"));
        mAdultContent = adultParameter != null ? adultParameter : mAdultContent;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void applyClientTargetingParamsToNetwork(Map params) {
        // Unlike initConfigurator, this overwrites the targeting fields outright, so a missing key
        // sets country, postal code or gender to null and configure then omits it. Age comes from
        // a dd-MM-yyyy dateOfBirth through getAge, and income becomes a bracket code.
        mAdultContent = getAdultContentPolicy((String) params.get("adultContent"));
        mAge = String.valueOf(getAge(Utils.getDateFromString((String) params.get("dateOfBirth"), "dd-MM-yyyy")));
        mCountry = (String) params.get("country");
        mGender = getGenderType((String) params.get("gender"));
        mHhi = getIncomeParamFromValue((String) params.get("income"));
        mPostalCode = (String) params.get("postalCode");
    }

    /**
     * Optional strings are set only when non-null, while the publisher id, refresh period and
     * location flag are always set; the background changes only when the transparent flag is true.
     */
    public void configure(JtAdWidgetSettings settings) {
        settings.setPublisherId(mPublisherId);
        if (mSpotId != null) {
            settings.setSpotId(mSpotId);
        }
        if (mSiteId != null) {
            settings.setSiteId(mSiteId);
        }
        if (mLanguage != null) {
            settings.setLanguage(mLanguage);
        }
        if (mPostalCode != null) {
            settings.setPostalCode(mPostalCode);
        }
        if (mCountry != null) {
            settings.setCountry(mCountry);
        }
        if (mAge != null) {
            settings.setAge(mAge);
        }
        if (mGender != null) {
            settings.setGender(mGender);
        }
        if (mHhi != null) {
            settings.setHHI(mHhi);
        }
        if (mDismissLabel != null) {
            settings.setDismissButtonLabel(mDismissLabel);
        }
        if (mApplicationId != null) {
            settings.setApplicationId(mApplicationId);
        }
        if (mApplicationVersion != null) {
            settings.setApplicationVersion(mApplicationVersion);
        }
        if (mAdultContent != null) {
            settings.setAdultContentType(mAdultContent);
        }
        settings.setRefreshPeriod(mRefreshPeriodInSec);
        settings.setShouldSendLocation(mShouldSendLocation);
        if (mTransparentBackground) {
            settings.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    
    /**
     * Case is ignored, so "MALE" gives "m" and "Female" gives "f"; null or any other value gives
     * null.
     */
    private String getGenderType(String originalValue) {
        String result = null;

        if (null != originalValue) {
            if (originalValue.equalsIgnoreCase("male")) {
                result = "m";
            } else if (originalValue.equalsIgnoreCase("female")) {
                result = "f";
            }
        }

        return result;
    }

    /**
     * Accepts allowed, notAllowed and only in any case and returns the input with its own casing,
     * so "ALLOWED" stays "ALLOWED"; null or anything else gives null.
     */
    private String getAdultContentPolicy(String adultContentPolicy) {
        String policy = null;

        if (adultContentPolicy == null) {
            policy = null;
        } else if (adultContentPolicy.equalsIgnoreCase("allowed")
            || adultContentPolicy.equalsIgnoreCase("notAllowed")
            || adultContentPolicy.equalsIgnoreCase("only")) {
            policy = adultContentPolicy;
        }

        return policy;
    }

    /**
     * Returns the bracket for the first upper bound the income is below, and bounds are exclusive:
     * 15000 gives "015_020" and 42000 gives "040_050". 0 is the default passed to
     * Utils.getIntValue, and any value under 15000, including 0 or a negative number, gives
     * "000_015".
     */
    private String getIncomeParamFromValue(String incomeValue) {
        String resultParam = null;

        if (incomeValue == null) {
            resultParam = null;

        } else {
            final int intValue = Utils.getIntValue(incomeValue, 0);

            if (intValue < 15000) {
                resultParam = "000_015";
            } else if (intValue < 20000) {
                resultParam = "015_020";
            } else if (intValue < 30000) {
                resultParam = "020_030";
            } else if (intValue < 40000) {
                resultParam = "030_040";
            } else if (intValue < 50000) {
                resultParam = "040_050";
            } else if (intValue < 75000) {
                resultParam = "050_075";
            } else if (intValue < 100000) {
                resultParam = "075_100";
            } else if (intValue < 125000) {
                resultParam = "100_125";
            } else if (intValue < 150000) {
                resultParam = "125_150";
            } else {
                resultParam = "150_OVER";
            }
        }

        return resultParam;
    }

    boolean isInterstitial() {
        return mIsInterstitial;
    }

    boolean isPrecacheInterstitial() {
        return mIsPrecacheInterstitial;
    }

    void setPrecacheInterstitial(boolean isCached) {
        mIsPrecacheInterstitial = isCached;
    }
}
