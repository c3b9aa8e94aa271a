/*
 * Collects InMobi ad request settings and audience targeting, then copies every value that is set
 * onto an IMAdRequest in configure. initConfigurator must run before configure. It first hands the
 * client targeting map to the base class, and this class parses that map in
 * applyClientTargetingParamsToNetwork. It then reads the network params, and most network
 * targeting values replace a client value only when the network map has them. Unset values are
 * held as null or -1 and are skipped when the request is filled. The ad unit code taken from the
 * size string also drives setSizeToParams, which turns it back into scaled layout dimensions.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMSDKUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Holds the InMobi ad request parameters taken from network and client targeting parameters.
 * Class is not thread safe
 */
class InmobiConfigurator extends AbstractNetworkConfigurator {
    private static final String TAG = "InmobiConfigurator";

    /**
     * Keys read from the network params map in initConfigurator; values arrive as strings and are
     * cast or parsed there.
     */
    public static final String APP_ID = "appId";
    public static final String AD_UNIT = "adUnit";
    public static final String TEST_MODE = "testMode";

    public static final String LOG_LEVEL = "logLevel";
    /**
     * Compared case-insensitively in enableProperLogLevel; any other value, or no value, gives SDK
     * log level 0.
     */
    public static final String LOG_LEVEL_VERBOSE = "verbose";

    public static final String IS_INTERSTITIAL = "isInterstitial";

    private String mAppId;

    private String mLogLevel;
    /**
     * Starts at NONE, and getGenderType never returns null, so configure always sets a gender.
     */
    private IMAdRequest.GenderType mGenderType = IMAdRequest.GenderType.NONE;
    private boolean mIsTestMode;
    private String mAreaCode;
    private IMAdRequest.EducationType mEducationType;
    private IMAdRequest.EthnicityType mEthnicityType;
    private int mAge = -1;
    private IMAdRequest.IMIDType mIdType;
    private String mIdTypeValue;
    /**
     * -1 means no income, and configure then skips setIncome.
     */
    private int mIncome = -1;
    private String mInterests;
    private String mKeywords;
    private String mPostalCode;
    private String mSearchString;
    private Date mDateOfBirth;
    private String mCity;
    private String mState;
    private String mCountry;
    /**
     * Bitwise OR of the mask entries from getDeviceId, which gives 1 when no mask is given;
     * configure always passes it to the request.
     */
    private int mDeviceIdMask;

    /**
     * InMobi size code from getAdUnitCode, set only for non-interstitials; on a fresh instance it
     * stays 0 for interstitials, and setSizeToParams treats 0 as unsupported.
     */
    private int mAdUnit;

    private boolean mIsInterstitial;

    @Override
    public void configure(Object request) {
        // Casts the untyped request, so any object that is not an IMAdRequest throws
        // ClassCastException here.
        configure((IMAdRequest) request);
    }

    @Override
    protected void applyClientTargetingParamsToNetwork(Map clientTargetingParams) {
        // Client dates use dashes (dd-MM-yyyy), while the network params use slashes.
        String dateOfBirth = (String) clientTargetingParams.get("dateOfBirth");
        if (null != dateOfBirth) {
            mDateOfBirth = Utils.getDateFromString(dateOfBirth, "dd-MM-yyyy");
            if (null != mDateOfBirth) {
                try {
                    // A failing age calculation is ignored and mAge keeps its previous value,
                    // normally -1.
                    mAge = getAge(mDateOfBirth);
                } catch (IllegalArgumentException ee) {
                }
            }
        }
        // Unlike the network step, these client values are assigned even when absent, so a missing
        // key resets the field to null.
        mAreaCode = (String) clientTargetingParams.get("areaCode");
        mEducationType = getEducationTypeFromClient((String) clientTargetingParams.get("educationType"));
        mEthnicityType = getEthnicityTypeFromClient((String) clientTargetingParams.get("ethnicityType"));
        // Always overwritten; a missing or unknown gender becomes NONE.
        mGenderType = getGenderType((String) clientTargetingParams.get("gender"));
        mIncome = Utils.getIntValue((String) clientTargetingParams.get("income"), -1);
        String keyWords = (String) clientTargetingParams.get("keyWords");
        if (null != keyWords) {
            // Each single space becomes a comma, e.g. "cars sports" becomes "cars,sports"; two
            // spaces in a row give an empty entry ("a,,b").
            mKeywords = keyWords.replace(' ', ',');
        }
        mPostalCode = (String) clientTargetingParams.get("postalCode");
    }



    public void configure(IMAdRequest imAdRequest) {
        // -1 marks age as unset; the field starts at it and initConfigurator keeps it when no
        // targeting gives an age.
        if (-1 != mAge) {
            imAdRequest.setAge(mAge);
        }
        if (null != mAreaCode) {
            imAdRequest.setAreaCode(mAreaCode);
        }
        // Location is sent only as a full city/state/country triple;
        // extractCityStateCountryLocation fills these only when all three are non-empty.
        if (null != mCity && null != mState && null != mCountry) {
            imAdRequest.setLocationWithCityStateCountry(mCity, mState, mCountry);
        }
        if (null != mDateOfBirth) {
            imAdRequest.setDateOfBirth(mDateOfBirth);
        }
        if (null != mEducationType) {
            imAdRequest.setEducation(mEducationType);
        }
        if (null != mEthnicityType) {
            imAdRequest.setEthnicity(mEthnicityType);
        }
        // The id type and its value are set together in extractIdType, so both are required here.
        if (null != mIdType && null != mIdTypeValue) {
            imAdRequest.addIDType(mIdType, mIdTypeValue);
        }
        if (null != mGenderType) {
            imAdRequest.setGender(mGenderType);
        }
        if (-1 != mIncome) {
            imAdRequest.setIncome(mIncome);
        }
        if (null != mInterests) {
            imAdRequest.setInterests(mInterests);
        }
        if (null != mKeywords) {
            imAdRequest.setKeywords(mKeywords);
        }
        if (null != mPostalCode) {
            imAdRequest.setPostalCode(mPostalCode);
        }
        if (null != mSearchString) {
            imAdRequest.setSearchString(mSearchString);
        }

        // Always sent, even when no mask was configured, in which case getDeviceId supplied 1.
        imAdRequest.setDeviceIDMask(mDeviceIdMask);

        imAdRequest.setTestMode(mIsTestMode);

        // IMSDKUtil.setLogLevel is a static call, so it sets the SDK's log level rather than
        // anything on this request.
        enableProperLogLevel(mLogLevel);
    }

    private static void enableProperLogLevel(String logLevel) {
        // Called on the constant, so a null logLevel is safe and falls to level 0.
        if (LOG_LEVEL_VERBOSE.equalsIgnoreCase(logLevel)) {
            IMSDKUtil.setLogLevel(1);
        } else {
            IMSDKUtil.setLogLevel(0);
        }
    }

    String getAppId() {
        return mAppId;
    }

    int getAdUnit() {
        return mAdUnit;
    }

    boolean isInterstitial() {
        return mIsInterstitial;
    }

    /**
     * Reads the id type and value from the network params; both must be present for anything to be
     * stored.
     */
    private void extractIdType(Map<String, String> networkParams) {
        String idTypeStr = networkParams.get("idType");
        String idTypeVal = networkParams.get("idTypeValue");
        if (idTypeStr != null && idTypeVal != null) {
            try {
                // The name is upper-cased and matched to an IMIDType constant name. An unknown
                // name throws IllegalArgumentException, which is swallowed, so the type and value
                // keep their previous state.
                mIdType = IMAdRequest.IMIDType.valueOf(idTypeStr.toUpperCase());
                mIdTypeValue = idTypeVal;
            } catch (IllegalArgumentException ee) {
            }
        }
    }

    /**
     * Stores the three location parts only when all are non-null and non-empty; otherwise the
     * earlier values stay.
     */
    private void extractCityStateCountryLocation(Map<String, String> networkParams) {
        String city, state, country;
        city = networkParams.get("city");
        state = networkParams.get("state");
        country = networkParams.get("country");
        if (null != city && city.length() > 0 && null != state && state.length() > 0 &&
                null != country && country.length() > 0) {
            mCity = city;
            mState = state;
            mCountry = country;
        }
    }

    /**
     * @param adUnitStr ad size in the form widthxheight, e.g. 300x250
     * @return adUnit code for InMobi
     */
    private int getAdUnitCode(String adUnitStr) {
        int adUnit;
        // equalsIgnoreCase on the constant returns false for null, so a missing ad unit also falls
        // to 15. For example, "300X250" matches case-insensitively and gives 10.
        if ("120x600".equalsIgnoreCase(adUnitStr)) {
            adUnit = 13;
        } else if ("300x250".equalsIgnoreCase(adUnitStr)) {
            adUnit = 10;
        } else if ("468x60".equalsIgnoreCase(adUnitStr)) {
            adUnit = 12;
        } else if ("728x90".equalsIgnoreCase(adUnitStr)) {
            adUnit = 11;
        } else if ("300x48".equalsIgnoreCase(adUnitStr)) {
            adUnit = 9;
        } else {
            // any other size falls back to 320x50
            adUnit = 15;
        }
        return adUnit;
    }



    /**
     * Writes the base dimensions for mAdUnit into the caller's params, then scales them in place.
     * Code 9 maps to 320x48 here.
     */
    public void setSizeToParams(ViewGroup.LayoutParams mParams) {
        if (mAdUnit == 13) {
            mParams.width = 120;
            mParams.height = 600;
        } else if (mAdUnit == 10) {
            mParams.width = 300;
            mParams.height = 250;
        } else if (mAdUnit == 12) {
            mParams.width = 468;
            mParams.height = 60;
        } else if (mAdUnit == 11) {
            mParams.width = 728;
            mParams.height = 90;
        } else if (mAdUnit == 9) {
            mParams.width = 320;
            mParams.height = 48;
        } else if (mAdUnit == 15) {
            mParams.width = 320;
            mParams.height = 50;
        } else {
            // Unsupported ad unit, params stay unchanged
            LoggerExt.getInstance().logWarning(TAG, "Unsupported Inmobi Ad Unit");
            return;
        }

        // Adding 0.5 before the int cast rounds to the nearest value, e.g. a scaled 468.6 becomes
        // 469 and 468.4 becomes 468.
        mParams.width = (int) (Utils.scale(mParams.width) + 0.5f);
        mParams.height = (int) (Utils.scale(mParams.height) + 0.5f);
    }


    /**
     * @param deviceIdMask comma separated device id mask values
     * @return combined device id mask, 1 if the mask is empty or contains 1
     */
    private int getDeviceId(final String deviceIdMask) {
        // Splits the comma-separated mask and ORs the values, e.g. "2,4" gives 6. Any entry that
        // getIntValue resolves to 1, including through its fallback of 1, returns 1 at once, so
        // "2,1" gives 1. A null or empty mask gives 1.
        if (null != deviceIdMask && deviceIdMask.length() > 0) {
            int deviceId = 0;
            final List<String> deviceIdMaskList = Arrays.asList(deviceIdMask.split(","));
            for (final String mask : deviceIdMaskList) {
                final int currentDeviceId = Utils.getIntValue(mask, 1);
                if (currentDeviceId == 1) {
                    return 1;
                } else {
                    deviceId = deviceId | currentDeviceId;
                }
            }
            return deviceId;
        }
        return 1;
    }

    /**
     * Maps network education names case-insensitively; an unknown name returns null, so
     * initConfigurator keeps the client value.
     */
    private IMAdRequest.EducationType getEducationType(String educationTypeStr) {
        IMAdRequest.EducationType eduType = null;
        if (educationTypeStr != null) {
            if (educationTypeStr.equalsIgnoreCase("bachelor")) {
                eduType = IMAdRequest.EducationType.Edu_BachelorsDegree;
            } else if (educationTypeStr.equalsIgnoreCase("doctor")) {
                eduType = IMAdRequest.EducationType.Edu_DoctoralDegree;
            } else if (educationTypeStr.equalsIgnoreCase("highschool")) {
                eduType = IMAdRequest.EducationType.Edu_HighSchool;
            } else if (educationTypeStr.equalsIgnoreCase("inCollege")) {
                eduType = IMAdRequest.EducationType.Edu_InCollege;
            } else if (educationTypeStr.equalsIgnoreCase("master")) {
                eduType = IMAdRequest.EducationType.Edu_MastersDegree;
            } else if (educationTypeStr.equalsIgnoreCase("other")) {
                eduType = IMAdRequest.EducationType.Edu_Other;
            } else if (educationTypeStr.equalsIgnoreCase("someCollege")) {
                eduType = IMAdRequest.EducationType.Edu_SomeCollege;
            } else if (educationTypeStr.equalsIgnoreCase("none")) {
                eduType = IMAdRequest.EducationType.Edu_None;
            }
        }
        return eduType;
    }

    /**
     * Client mapping, like getEducationType but also folding "professional" into Edu_Other;
     * unknown names give null.
     */
    private IMAdRequest.EducationType getEducationTypeFromClient(String educationTypeStr) {
        IMAdRequest.EducationType eduType = null;
        if (educationTypeStr != null) {
            if (educationTypeStr.equalsIgnoreCase("bachelor")) {
                eduType = IMAdRequest.EducationType.Edu_BachelorsDegree;
            } else if (educationTypeStr.equalsIgnoreCase("doctor")) {
                eduType = IMAdRequest.EducationType.Edu_DoctoralDegree;
            } else if (educationTypeStr.equalsIgnoreCase("highschool")) {
                eduType = IMAdRequest.EducationType.Edu_HighSchool;
            } else if (educationTypeStr.equalsIgnoreCase("inCollege")) {
                eduType = IMAdRequest.EducationType.Edu_InCollege;
            } else if (educationTypeStr.equalsIgnoreCase("master")) {
                eduType = IMAdRequest.EducationType.Edu_MastersDegree;
            } else if (educationTypeStr.equalsIgnoreCase("other") ||
                    educationTypeStr.equalsIgnoreCase("professional")) {
                eduType = IMAdRequest.EducationType.Edu_Other;
            } else if (educationTypeStr.equalsIgnoreCase("someCollege")) {
                eduType = IMAdRequest.EducationType.Edu_SomeCollege;
            } else if (educationTypeStr.equalsIgnoreCase("none")) {
                eduType = IMAdRequest.EducationType.Edu_None;
            }
        }
        return eduType;
    }

    /**
     * Maps network ethnicity names case-insensitively; an unknown name returns null, so the client
     * value is kept.
     */
    private IMAdRequest.EthnicityType getEthnicityType(String ethnicityTypeStr) {
        IMAdRequest.EthnicityType ethType = null;
        if (ethnicityTypeStr != null) {
            if (ethnicityTypeStr.equalsIgnoreCase("asian")) {
                ethType = IMAdRequest.EthnicityType.Eth_Asian;
            } else if (ethnicityTypeStr.equalsIgnoreCase("black")) {
                ethType = IMAdRequest.EthnicityType.Eth_Black;
            } else if (ethnicityTypeStr.equalsIgnoreCase("hispanic")) {
                ethType = IMAdRequest.EthnicityType.Eth_Hispanic;
            } else if (ethnicityTypeStr.equalsIgnoreCase("mixed")) {
                ethType = IMAdRequest.EthnicityType.Eth_Mixed;
            } else if (ethnicityTypeStr.equalsIgnoreCase("nativeAmerican")) {
                ethType = IMAdRequest.EthnicityType.Eth_NativeAmerican;
            } else if (ethnicityTypeStr.equalsIgnoreCase("other")) {
                ethType = IMAdRequest.EthnicityType.Eth_Other;
            } else if (ethnicityTypeStr.equalsIgnoreCase("white")) {
                ethType = IMAdRequest.EthnicityType.Eth_White;
            } else if (ethnicityTypeStr.equalsIgnoreCase("none")) {
                ethType = IMAdRequest.EthnicityType.Eth_None;
            }
        }
        return ethType;
    }

    /**
     * Client mapping; besides "other", the names "indian", "middleEastern" and "pacificIslander"
     * all collapse into Eth_Other.
     */
    private IMAdRequest.EthnicityType getEthnicityTypeFromClient(String ethnicityTypeStr) {
        IMAdRequest.EthnicityType ethType = null;
        if (ethnicityTypeStr != null) {
            if (ethnicityTypeStr.equalsIgnoreCase("asian")) {
                ethType = IMAdRequest.EthnicityType.Eth_Asian;
            } else if (ethnicityTypeStr.equalsIgnoreCase("black")) {
                ethType = IMAdRequest.EthnicityType.Eth_Black;
            } else if (ethnicityTypeStr.equalsIgnoreCase("hispanic")) {
                ethType = IMAdRequest.EthnicityType.Eth_Hispanic;
            } else if (ethnicityTypeStr.equalsIgnoreCase("mixed")) {
                ethType = IMAdRequest.EthnicityType.Eth_Mixed;
            } else if (ethnicityTypeStr.equalsIgnoreCase("nativeAmerican")) {
                ethType = IMAdRequest.EthnicityType.Eth_NativeAmerican;
            } else if (ethnicityTypeStr.equalsIgnoreCase("other") ||
                ethnicityTypeStr.equalsIgnoreCase("indian") ||
                ethnicityTypeStr.equalsIgnoreCase("middleEastern") ||
                ethnicityTypeStr.equalsIgnoreCase("pacificIslander")
                ) {
                ethType = IMAdRequest.EthnicityType.Eth_Other;
            } else if (ethnicityTypeStr.equalsIgnoreCase("white")) {
                ethType = IMAdRequest.EthnicityType.Eth_White;
            } else if (ethnicityTypeStr.equalsIgnoreCase("none")) {
                ethType = IMAdRequest.EthnicityType.Eth_None;
            }
        }
        return ethType;
    }


    /**
     * Never returns null: a null or unrecognised string gives NONE.
     */
    private IMAdRequest.GenderType getGenderType(String genderStr) {
        if (genderStr == null) {
            return IMAdRequest.GenderType.NONE;
        } else if (genderStr.equalsIgnoreCase("female")) {
            return IMAdRequest.GenderType.FEMALE;
        } else if (genderStr.equalsIgnoreCase("male")) {
            return IMAdRequest.GenderType.MALE;
        } else {
            return IMAdRequest.GenderType.NONE;
        }
    }

    @Override
    public void initConfigurator(Map params) {
        // Client targeting runs first. A network value below replaces what it set only when the
        // network params have that value.
        applyClientTargetingIfAllowed(params);

        mAppId = (String) params.get(APP_ID);
        // The app id is the one required network param.
        Utils.checkNotNull(mAppId, "appId cannot be null");
        // Boolean.parseBoolean gives true only for "true" in any case; null or anything else gives
        // false.
        mIsInterstitial = Boolean.parseBoolean((String) params.get(IS_INTERSTITIAL));
        if (!mIsInterstitial) {
            int adUnitCode = getAdUnitCode((String) params.get(AD_UNIT));
            mAdUnit = adUnitCode;
        }

        mIsTestMode = Boolean.parseBoolean((String) params.get(TEST_MODE));

        mLogLevel = (String) params.get(LOG_LEVEL);

        // android audience targeting
        mAge = Utils.getIntValue((String) params.get("age"), mAge);
        Object targetingProperty = params.get("areaCode");
        mAreaCode = targetingProperty != null ? (String) targetingProperty : mAreaCode;
        // Network dates use slashes. A date that does not parse keeps the client date.
        Date dateOfBirth = Utils.getDateFromString((String) params.get("dateOfBirth"), "dd/MM/yyyy");
        mDateOfBirth = dateOfBirth != null ? dateOfBirth : mDateOfBirth;
        // Not merged with client data: recomputed on every call, giving 1 when no mask is present.
        mDeviceIdMask = getDeviceId((String) params.get("deviceIdMask"));
        IMAdRequest.EducationType educationType = getEducationType((String) params.get("educationType"));
        mEducationType = educationType != null ? educationType : mEducationType;
        IMAdRequest.EthnicityType ethnicityType = getEthnicityType((String) params.get("ethnicityType"));
        mEthnicityType = ethnicityType != null ? ethnicityType : mEthnicityType;
        targetingProperty = params.get("genderType");
        // The network key is "genderType", while client targeting uses "gender"; an unknown
        // network value still replaces the client gender with NONE.
        mGenderType = targetingProperty != null ? getGenderType((String) targetingProperty) : mGenderType;
        mIncome = Utils.getIntValue((String) params.get("income"), mIncome);
        // Interests and the search string come only from the network params and are replaced
        // outright, becoming null when absent.
        mInterests = (String) params.get("interests");
        targetingProperty = params.get("keywords");
        // The network key is "keywords", while the client uses "keyWords"; network keywords are
        // taken as given, without the space-to-comma conversion.
        mKeywords = targetingProperty != null ? (String) targetingProperty : mKeywords;
        targetingProperty = params.get("postalCode");
        mPostalCode = targetingProperty != null ? (String) targetingProperty : mPostalCode;
        mSearchString = (String) params.get("searchString");

        // The id type and the location exist only in the network params. These helpers leave
        // earlier values when the input is incomplete.
        extractIdType(params);
        extractCityStateCountryLocation(params);
    }
}
