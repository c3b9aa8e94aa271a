/*
 * Holds Millennial targeting settings taken from two parameter maps and later writes them onto an
 * MMAdView. initConfigurator calls applyClientTargetingIfAllowed before it reads the network map,
 * so non-null network entries replace any demographic values already stored.
 * applyClientTargetingParamsToNetwork maps raw client values onto the network's vocabulary, and
 * unknown values drop to a default. configure depends on initConfigurator having run, because it
 * reads mAdType and copies every stored field into the view's meta values. The interstitial flag
 * is shared with MillennialListener, which reads it on each callback and can set it.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import android.location.Location;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.NullSafeHashtable;
import com.rentavik.lib.util.Utils;
import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;
import java.util.Map;

class MillennialConfigurator extends AbstractNetworkConfigurator {
    /**
     * Millennial location provider.
     */
    private static final String MILLENNIAL_LOCATION_PROVIDER = "MillennialConfigurator";
    
    /**
     * Property defines advertising space id.
     */
    public static final String AP_ID = "apID";
    
    /**
     * Property that defines goal id.
     */
    public static final String GOAL_ID = "goalId";    
    
    /**
     * Property that defines whether density should be ignored.
     */
    public static final String IGNORE_DENSITY = "ignoreDensity";
    
    /**
     * Property that defines ad type
     */
    public static final String AD_TYPE = "adType";
    
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private final String mLogTag;
    private String mAppId;
    private String mGoalId;
    private MillennialAdTypes mAdType;
    /**
     * Derived from the ad type in initConfigurator; MillennialListener can later force it to true
     * through setIsInterstitial.
     */
    private boolean mIsInterstitial;
    private boolean mIgnoreDensity;
    private Integer mAge;
    private String mGender;
    private String mZip;
    private String mMartialStatus;
    private String mOrientation;
    private String mEthnicity;
    private Integer mIncome;
    private String mKeywords;
    private String mChildren;
    private String mPolitics;
    private String mEducation;
    
    /**
     * Stays null unless both latitude and longitude parse as numbers.
     */
    private Location mLocation;
    
    /** {@inheritDoc} */
    @Override
    protected void applyClientTargetingParamsToNetwork(final Map clientTargetingParams) {
        // The date of birth string is read in day-month-year form, for example "31-12-1990".
        mAge = getAge(Utils.getDateFromString((String)clientTargetingParams.get("dateOfBirth"), "dd-MM-yyyy"));
        mEducation = getEducationType((String)clientTargetingParams.get("educationType"));
        mEthnicity = getEthnicityType((String)clientTargetingParams.get("ethnicityType"));
        mGender = getGenderType((String)clientTargetingParams.get("gender"));
        mIncome = Utils.getIntValue((String)clientTargetingParams.get("income"), null);
        final String keywords = (String)clientTargetingParams.get("keyWords");
        if (keywords != null) {
            // Spaces become commas, so "cars sport news" becomes "cars,sport,news"; a double space
            // yields an empty entry ("a,,b").
            mKeywords = keywords.replace(' ', ',');
        }
        mMartialStatus = getMartialStatus((String)clientTargetingParams.get("martial"));
        mZip = (String)clientTargetingParams.get("postalCode");
    }
    

    @Override
    public void initConfigurator(final Map networkTargetingParams) {
        // Runs first so that the network values read below take precedence over any client
        // targeting it stores.
        applyClientTargetingIfAllowed(networkTargetingParams);
        mAppId = (String) networkTargetingParams.get(AP_ID);
        Utils.checkNotNull(mAppId, AP_ID + " can not be null");
        LOG.logInfo(mLogTag, "apID for Millenial: {0}", mAppId);

        mGoalId = (String) networkTargetingParams.get(GOAL_ID);
        // parseBoolean gives true only for "true" in any case; a missing entry or "yes" gives
        // false.
        mIgnoreDensity = Boolean.parseBoolean((String) networkTargetingParams.get(IGNORE_DENSITY));
        
        mAdType = MillennialAdTypes.getAdType((String) networkTargetingParams
            .get(AD_TYPE));
        // Only the two full-screen ad types count as interstitial; every other type, including a
        // null result, leaves the flag false.
        mIsInterstitial = (mAdType == MillennialAdTypes.MMFullScreenAdLaunch || mAdType == MillennialAdTypes.MMFullScreenAdTransition);
        
        // Values absent from the params keep their current (client targeting) value
        final Object age = networkTargetingParams.get("age");
        // The age and income entries must be Integer objects, not Strings; other types throw
        // ClassCastException here.
        mAge = age != null ? (Integer) age : mAge;
        final Object gender = networkTargetingParams.get("gender");
        mGender = gender != null ? (String) gender : mGender;
        final Object income = networkTargetingParams.get("income");
        mIncome = income != null ? (Integer) income : mIncome;
        final Object zip = networkTargetingParams.get("zip");
        mZip = zip != null ? (String) zip : mZip;
        final Object martial = networkTargetingParams.get("martial");
        mMartialStatus = martial != null ? (String) martial : mMartialStatus;
        
        final Object ethnicity = networkTargetingParams.get("ethnicity");
        mEthnicity = ethnicity != null ? (String) ethnicity : mEthnicity;
        // Orientation, children and politics have no client source, so they are assigned directly
        // and become null when absent.
        mOrientation = (String) networkTargetingParams.get("orientation");
        final Object keywords = networkTargetingParams.get("keywords");
        mKeywords = keywords != null ? (String) keywords : mKeywords;
        mChildren = (String) networkTargetingParams.get("children");
        mPolitics = (String) networkTargetingParams.get("politics");
        final Object education = networkTargetingParams.get("education");
        mEducation = education != null ? (String) education : mEducation;
        
        mLocation = getLocationValue(networkTargetingParams);
    }

    /**
     * @param networkName name of the network which is used in logging as prefix
     */
    MillennialConfigurator(final String networkName) {
        mLogTag = "Cfg for " + networkName;
    }
    
    @Override
    public void configure(final Object adView) {
        // The argument must be an MMAdView; any other object throws ClassCastException.
        configure((MMAdView) adView);
    }
    
    /**
     * Configures the given ad view with the targeting values.
     * 
     * @param adView Millennial ad view to configure.
     */
    public void configure(final MMAdView adView) {
        adView.setAdType(mAdType.toString());
        // Many of these values can be null, which a plain java.util.Hashtable rejects with
        // NullPointerException.
        Hashtable metaValues = new NullSafeHashtable();
        metaValues.put("age", mAge == null ? null : mAge.toString());
        metaValues.put("gender", mGender);
        metaValues.put("zip", mZip);
        metaValues.put("martial", mMartialStatus);
        metaValues.put("orientation", mOrientation);
        metaValues.put("ethnicity", mEthnicity);
        metaValues.put("income", mIncome == null ? null : mIncome.toString());
        metaValues.put("keywords", mKeywords);
        metaValues.put("children", mChildren);
        metaValues.put("politics", mPolitics);
        metaValues.put("education", mEducation);
        adView.setMetaValues(metaValues);
        
        // Skipped when the coordinates were missing or invalid, so the view's location is left as
        // it was.
        if (mLocation != null) {
            adView.updateUserLocation(mLocation);
        }        
    }
    
    private Location getLocationValue(final Map params) {
        Location location = null;
        
        try {
            final String latitude = (String)params.get("latitude");
            final String longitude = (String)params.get("longitude");
            // Both coordinates are required; one alone yields no location.
            if (latitude != null && longitude != null) {
                // Both values are parsed before the Location is created, so a bad longitude such
                // as "abc" leaves the result null.
                final double lat = Double.parseDouble(latitude);
                final double lng = Double.parseDouble(longitude);
                location = new Location(MILLENNIAL_LOCATION_PROVIDER);
                location.setLatitude(lat);
                location.setLongitude(lng);
            }
        } catch (NumberFormatException e) {
            LOG.logWarning(mLogTag, "Invalid location parameter specified {0}! Longitude and latitude have to be float numbers", e.getMessage());
        }
        
        return location;
    }
    
    private String getEducationType(final String edu) {
        // Null or unrecognised input yields "unknown"; "Doctor" becomes "phd" and "master" becomes
        // "masters".
        String result = "unknown";
        if (edu != null) {
            if (edu.equalsIgnoreCase("doctor")) {
                result = "phd";
            } else if (edu.equalsIgnoreCase("master")) {
                result = "masters";
            } else {
                if (edu.equalsIgnoreCase("highschool")
                        || edu.equalsIgnoreCase("someCollege")
                        || edu.equalsIgnoreCase("associate")
                        || edu.equalsIgnoreCase("bachelor")
                        || edu.equalsIgnoreCase("professional")) {
                    // The caller's casing is kept, so "HighSchool" is passed on as "HighSchool".
                    result = edu;
                }
            }
        }
        
        return result;
    }
    
    private String getEthnicityType(final String ethnicityType) {
        // Unlike education and gender, an unrecognised or null ethnicity yields null.
        String result = null;
        
        if (ethnicityType != null) {
            if (ethnicityType.equalsIgnoreCase("black")) {
                result = "afroamerican";
            } else if (ethnicityType.equalsIgnoreCase("middleEastern")) {
                result = "middleeastern";
            } else if (ethnicityType.equalsIgnoreCase("nativeAmerican")) {
                result = "nativeamerican";
            } else if (ethnicityType.equalsIgnoreCase("hispanic")
                    || ethnicityType.equalsIgnoreCase("asian")
                    || ethnicityType.equalsIgnoreCase("indian")
                    || ethnicityType.equalsIgnoreCase("white")) {
                // Returned with the caller's casing, for example "Asian" stays "Asian".
                result = ethnicityType;
            } else if (ethnicityType.equalsIgnoreCase("pacificIslander")) {
                // Any casing, for example "PACIFICISLANDER", is normalised to "pacificIslander".
                result = "pacificIslander";
            } else {
                if (ethnicityType.equalsIgnoreCase("mixed")
                        || ethnicityType.equalsIgnoreCase("other")) {
                    // "mixed" and "other" both map to "other".
                    result = "other";
                }
            }
        }
        
        return result;
    }

    private String getGenderType(final String gender) {
        // Only "female", "male" and "unknown" pass, with their original casing; anything else
        // becomes "unknown".
        String result = "unknown";
        if (gender != null) {
            if (gender.equalsIgnoreCase("female")
                || gender.equalsIgnoreCase("male")
                || gender.equalsIgnoreCase("unknown")) {
                result = gender;
            } 
        }
        
        return result;
    }

    /**
     * Only the six listed statuses are kept; anything else, including null, gives null.
     */
    private String getMartialStatus(final String martialStatus) {
        String result = null;
        if (martialStatus != null) {
            if (martialStatus.equalsIgnoreCase("single")
                    || martialStatus.equalsIgnoreCase("married")
                    || martialStatus.equalsIgnoreCase("divorced")
                    || martialStatus.equalsIgnoreCase("engaged")
                    || martialStatus.equalsIgnoreCase("relationship")
                    || martialStatus.equalsIgnoreCase("swinger")) {
                // Input casing is kept, so "Single" stays "Single".
                result = martialStatus;
            } 
        }
        
        return result;
    }

    String getAppId() {
        return mAppId;
    }
    
    String getGoalId() {
        return mGoalId;
    }
    
    String getAdTypeCode() {
        // Needs initConfigurator or setAdType to have set the ad type first.
        return mAdType.getMMAdCode();
    }
    
    void setAdType(final MillennialAdTypes adType) {
        mAdType = adType;
    }
    
    boolean isInterstitial() {
        return mIsInterstitial;
    }
    
    /**
     * MillennialListener sets this to true when an overlay launches, so later click and load
     * callbacks report the ad as interstitial.
     */
    void setIsInterstitial(final boolean value) {
        mIsInterstitial = value;
    }
    
    boolean isIgnoreDensity() {
        return mIgnoreDensity;
    }
}
