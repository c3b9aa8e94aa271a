package com.rentavik.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.rentavik.lib.component.FailedToShow;
import com.rentavik.lib.exception.WrongThreadException;
import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TextAdType;
import com.rentavik.lib.network.beans.UserAgentInfo;
import com.rentavik.lib.network.request.AbortableAsyncTask;
import com.rentavik.lib.util.json.IJsonProcessor;
import com.rentavik.lib.util.json.JsonProcessorFactory;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Static utility methods.
 */
public final class Utils {
    /**
     * Log tag.
     */
    private static final String TAG = "Utils";

    /**
     * Logger.
     */
    static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Preferences file name for the generated device id.
     */
    private static final String UNIQUE_DEVICE_ID = "uniqueDeviceId";

    /**
     * Preferences key for the generated device id.
     */
    private static final String DEVICE_ID_KEY = "uniqueDeviceIdKey";

    /**
     * Template of full class names of third-party network components.
     */
    private static final String THIRDPARTY_CLASS_TEMPLATE = "com.rentavik.lib.component.networkcomponent.%s" + ".%s";

    /**
     * Rentavik JsonProcessor for parsing json.
     */
    private static final IJsonProcessor JSON_PROCESSOR = JsonProcessorFactory.getCurrentJsonProcessor();

    /**
     * Android ID for device (encrypted).
     */
    private static String sEncAndroidId = "";

    /**
     * Device ID for telephony (encrypted).
     */
    private static String sEncDeviceId = "";

    /**
     * MAC adress for device (encrypted).
     */
    private static String sEncMac = "";

    /**
     * Unique id generated from the device
     */
    private static String sSha1DeviceId = null;

    /**
     * Current MCC code, stays "0" when MCC can not be obtained.
     */
    private static String sMccCode = "0";

    /**
     * Current MNC code, stays "0" when MNC can not be obtained.
     */
    private static String sMncCode = "0";

    /**
     * User agent for web client.
     */
    private static String sUserWebClient;

    /**
     * Raw device id.
     */
    private static String sRawDeviceId;

    /**
     * ApplicationContext instance.
     */
    private static Context sApplicationContext;

    /**
     * Raw mac address for device.
     */
    private static String sRawMac;

    /**
     * Sha1 enctoded mac address.
     */
    private static String sRawMacSha1;

    /**
     * Semicolon-separated values of network operator, operator name and phone
     * type.
     */
    private static String sCCSString;

    /**
     * size of stream buffer to read data in bytes.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Delta duration in milliseconds, which is used to calculate ad expiration
     * time.
     */
    private static final int EXPIRATION_DELTA = 20000;

    /**
     * Android id from Secure class.
     */
    private static String sRawAndroidId;

    /**
     * Hide constructor.
     */
    private Utils() {
        // empty constructor
    }

    /**
     * Extracts full factory class name from short adaptor name.
     * 
     * @param shortAdaptorName
     *            the short name of adaptor
     * @return full factory class name
     */
    public static String extractFactoryClassName(String shortAdaptorName) {
        return getClassName(shortAdaptorName, "AdaptorFactory");
    }

    /**
     * Builds full class name from short class name and suffix.
     * 
     * @param shortClassName
     *            short class name
     * @param prefix
     *            suffix that will be added to the capitalized class name
     * @return full class name
     */
    private static String getClassName(String shortClassName, String prefix) {
        return String.format(THIRDPARTY_CLASS_TEMPLATE, shortClassName, capitalize(shortClassName) + prefix);
    }

    /**
     * Converts json to object by pointed class.
     * 
     * @param json
     *            json data
     * @param classOfT
     *            result class
     * @return the object previously set as json data
     */
    public static Object fromJson(String json, Class classOfT) {
        return JSON_PROCESSOR.fromJson(json, classOfT);
    }

    /**
     * Converts json to the object.
     * 
     * @param json
     *            string containing json data
     * @return converted object
     */
    public static ResponseObject fromJson(String json) {
        return JSON_PROCESSOR.fromJson(json);
    }

    /**
     * Parses json with list of strings.
     * 
     * @param json
     *            string with list
     * @return list of parsed strings
     */
    public static List fromJsonToListOfStrings(String json) {
        return JSON_PROCESSOR.fromJsonToListOfStrings(json);
    }

    /**
     * Converts object to json string.
     * 
     * @param object
     *            object to convert
     * @return json representation of object
     */
    public static String toJson(Object object) {
        return JSON_PROCESSOR.toJson(object);
    }

    /**
     * Shuffling the third-party adaptors or other data within list items.
     * 
     * @param list
     *            the list to shuffle
     * @param networkSpecificName
     *            the item to move to the beginning of list
     * @return shuffled data
     */
    public static List shuffle(List list, String networkSpecificName) {
        List result = new ArrayList(list);
        Collections.shuffle(result);

        if (networkSpecificName != null) {
            result.add(0, networkSpecificName);
        }

        return result;
    }

    /**
     * Shuffles data in the list.
     * 
     * @param list
     *            the list to shuffle
     * @return shuffled data in new list
     */
    public static List shuffle(List list) {
        return shuffle(list, null);
    }

    /**
     * Checks if the SDK library is available.
     * 
     * @param thirdPartyClassFullName
     *            - the full name of driver factory class
     * @param tag
     *            - logger tag
     * 
     * @return <code>true</code> if SDK library is available <code>false</code>
     *         otherwise
     */
    public static boolean isSdkAvailable(String thirdPartyClassFullName, String tag) {
        boolean result = true;

        try {
            Class.forName(thirdPartyClassFullName);
        } catch (ClassNotFoundException e) {
            LOG.logWarning(tag, "{0} lib is not included in classpath.", thirdPartyClassFullName);
            result = false;
        }

        return result;
    }

    /**
     * Checks if ad is expired according its expiration attributes.
     * 
     * @param adResponse
     *            ad response object that containing expiration value.
     * @return {@code true} if ad is expired, {@code false} otherwise
     */
    public static boolean isAdExpired(ResponseBean.ResponseData adResponse) {
        Long expiredBeforeLong = adResponse.getExpiresAfter();

        if (expiredBeforeLong != null) {
            long current = System.currentTimeMillis();
            if (current > (expiredBeforeLong + EXPIRATION_DELTA)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Initializes the major comparing attributes (MCC, MNC, CarrierName) when
     * activity from MOE is starting, to cache them for all MOE cycle.
     * 
     * @param c
     *            The MOE Context to retrieve Telephony information.
     */
    public static void initCCSString(Context c) {
        if (sCCSString == null) {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            sCCSString = MessageFormat.format("{0};{1};{2}", tm.getNetworkOperator(), tm.getNetworkOperatorName(), getPhoneType(tm));
        }
    }

    /**
     * Get current device mnc code.
     * 
     * @return mnc code if supplied, 0 otherwise
     */
    public static String getMncCode() {
        if (sMncCode.equals("0")) {
            TelephonyManager tm = (TelephonyManager) sApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String operator = tm.getNetworkOperator();
                if (operator != null && operator.length() >= 4) {
                    sMncCode = operator.substring(3);
                }
            }
        }
        return sMncCode;
    }

    /**
     * Converts string hex color representation to integer color value.
     * 
     * @param value
     *            color in hex representation.
     * @return integer color value. If pointer is equal to null, or during
     *         execution error appeared, null returns.
     */
    public static Integer getColorFromHex(String value) {
        if (value != null) {
            try {
                return Color.parseColor(filterColor(value));
            } catch (Exception e) {
                LOG.logWarning("Utils", e.getMessage());
            }
        }
        return null;
    }

    /**
     * To test compability with old old behaviors when hexcode was not specified
     * with #.
     * 
     * @param value
     *            initial value of hex color.
     * @return fixed string representation.
     */
    private static String filterColor(String value) {
        if (!value.startsWith("#")) {
            if (value.startsWith("") || value.startsWith("")) {
                value = "#" + value.substring(2);
            } else {
                value = "#" + value;
            }
        }
        return value;
    }

    /**
     * Method returns carrier name for the current network.
     * 
     * @return carrier name.
     */
    public static String getCarrier() {
        TelephonyManager tm = (TelephonyManager) sApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String carrier = tm.getNetworkOperatorName();
            if (carrier != null) {
                return carrier;
            }
        }
        return "";
    }

    /**
     * Get current device mcc code.
     * 
     * @return mcc code if supplied, 0 otherwise
     */
    public static String getMccCode() {
        if (sMccCode.equals("0")) {
            TelephonyManager tm = (TelephonyManager) sApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String operator = tm.getNetworkOperator();
                if (operator != null && operator.length() >= 3) {
                    sMccCode = operator.substring(0, 3);
                }
            }
        }
        return sMccCode;
    }

    /**
     * Makes lazy initialization of user agent.
     * 
     * @param ctx
     *            the context
     * @return the user agent string
     */
    public static synchronized String getUserAgentString(Context ctx) {
        if (sUserWebClient == null) {
            WebView web = new WebView(ctx);
            sUserWebClient = web.getSettings().getUserAgentString();
            web.destroy();
        }
        return sUserWebClient;
    }

    /**
     * Method sets application context and move it to static reference.
     * Automatically chooses application context instance.
     * 
     * @param ctx
     *            the context
     */
    public static void setApplicationContext(Context ctx) {
        if (sApplicationContext == null) {
            sApplicationContext = ctx.getApplicationContext();
        }
    }

    /**
     * Get application context stored in Utils library.
     * 
     * @return the application context retained by Utils Library.
     */
    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    /**
     * Get current phone's type.
     * 
     * @param tm
     *            TelephonyManager instance.
     * @return string representation of current phone type.
     */
    private static String getPhoneType(TelephonyManager tm) {
        String phoneType;
        switch (tm.getPhoneType()) {
        case TelephonyManager.PHONE_TYPE_NONE:
            phoneType = "NONE";
            break;
        case TelephonyManager.PHONE_TYPE_GSM:
            phoneType = "";
            break;
        case TelephonyManager.PHONE_TYPE_CDMA:
            phoneType = "";
            LOG.logWarning("Utils", "This is a CDMA phone so operator name and mcc data can be invalid.");
            break;
        default:
            phoneType = "UNKNOWN";
            break;
        }

        return phoneType;
    }

    /**
     * Method to get the semicolon-separated values.
     * 
     * @return current MOE semicolon-separated values.
     */
    public static String getCCSString() {
        return sCCSString;
    }

    /**
     * Capitalizes the first letter of string.
     * 
     * @param str
     *            string to capitalize
     * @return string with capitalized first letter
     */
    public static String capitalize(String str) {
        return String.format("", Character.toUpperCase(str.charAt(0)), str.substring(1));
    }

    /**
     * Extracts ids of all ad formats from the failed list.
     * 
     * @param failedList
     *            the failed networks list
     * @return string with comma separated rv codes
     */
    public static String getFailedIds(Collection failedList) {
        StringBuilder ids = new StringBuilder();
        Iterator iterator = failedList.iterator();
        while (iterator.hasNext()) {
            ids.append(((FailedToShow) iterator.next()).getRvCr());
            if (iterator.hasNext()) {
                ids.append(",");
            }
        }
        return ids.toString();
    }

    /**
     * Invoke close method on close stream (no matter what it specific type is).
     * 
     * @param stream
     *            the stream to be closed.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                LOG.logError(TAG, "Error while closing stream!");
            }
        }
    }

    /**
     * Generate unique identifier.
     * 
     * @return java.util.UUID as string shorten to 8 symbols.
     */
    public static String generateUID() {
        String uuid = UUID.randomUUID().toString();
        return uuid.substring(uuid.length() - 8, uuid.length());
    }

    /**
     * Returns <code>true</code> if external storage is available.<br>
     * 
     * @return <code>true</code> if external storage is available
     */
    public static boolean canWriteToSDCard() {
        File storageDir = Environment.getExternalStorageDirectory();
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && storageDir.canWrite() && storageDir.canRead());
    }

    /**
     * Returns string params as bytes array.
     * 
     * @param query
     *            the string for conversion.
     * @return bytes as array.
     */
    public static byte[] getParamsBytes(String query) {
        byte[] params;
        try {
            params = query.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            LOG.logWarning(TAG, "ASCII encoding is not available! Using platform default.");
            params = query.getBytes();
        }
        return params;
    }

    /**
     * Checks if parameter is video url.
     * 
     * @param source
     *            the video url
     * @return true if parameter is video url, false otherwise
     */
    public static boolean isVideoUrl(String source) {
        return (source != null) && (source.endsWith("") || source.endsWith(""));
    }

    /**
     * Gets image for visit site button.
     * 
     * @param owner
     *            the context to get assets
     * @return the visit site image
     */
    public static Drawable getVisitSiteImage(Activity owner) {
        return getImage(owner, "VidButton_More_%s.png", true);
    }

    /**
     * Gets image for skip button.
     * 
     * @param owner
     *            the context to get assets
     * @return the skip image
     */
    public static Drawable getSkipImage(Activity owner) {
        return getImage(owner, "VidButton_Close_%s.png", true);
    }

    /**
     * Gets image for bottom toolbar image template.
     * 
     * @param owner
     *            the context to get assets
     * @return toolbar image
     */
    public static Drawable getToolbarImage(Activity owner) {
        return getImage(owner, "Bar_Gradient.png", false);
    }

    /**
     * Returns Drawable form specified image name or null.
     * 
     * @param owner
     *            the context
     * @param imageNameTemplate
     *            the image name template
     * @param isButtonType
     *            the whether or not it is supposed to be button image
     * @return the image drawable
     */
    private static Drawable getImage(Activity owner, String imageNameTemplate, boolean isButtonType) {
        Drawable result = null;
        InputStream input = null;
        AssetManager assets = owner.getAssets();
        String imageName = imageNameTemplate;
        try {
            if (isButtonType) {
                imageName = String.format(imageNameTemplate, "");
            }
            input = assets.open(imageName);
            result = Drawable.createFromStream(input, imageName);
        } catch (IOException e) {
            LOG.logError(TAG, "Can not find image: {0} in assets directory!", imageName);
        } finally {
            closeStream(input);
        }
        return result;
    }

    /**
     * Converts integer-type code to creative data type.
     * 
     * @param typeCode
     *            the creative data type code.
     * @return creative data type or null if not found.
     */
    public static CreativeDataType getDataTypeByCode(Integer typeCode) {
        CreativeDataType[] values = CreativeDataType.values();
        for (CreativeDataType current : values) {
            if (current.getValue().equals(typeCode)) {
                return current;
            }
        }
        return null;
    }

    /**
     * Converts integer-type code to destination type.
     * 
     * @param typeCode
     *            the destination type code.
     * @return destination type or null if not found.
     */
    public static DestinationType getDestinationByCode(Integer typeCode) {
        DestinationType[] values = DestinationType.values();
        for (DestinationType current : values) {
            if (current.getValue().equals(typeCode)) {
                return current;
            }
        }
        return null;
    }

    /**
     * Extracts network adaptor name from third party url.
     * 
     * @param thirdPartyUrl
     *            third party url
     * @return network adaptor name or empty string if can not extract it
     */
    public static String get3rdPartySdkName(String thirdPartyUrl) {
        String result = "";
        int paramsIndex = thirdPartyUrl.indexOf('?');
        if (paramsIndex != -1) {
            result = thirdPartyUrl.substring(0, paramsIndex);
        }
        return result;
    }

    /**
     * Extracts adaptor params from third party url.
     * 
     * @param thirdPartyUrl
     *            third party url
     * @return network adaptor params or empty string if can not extract it
     */
    public static String get3rdPartySdkParams(String thirdPartyUrl) {
        String result = "";
        int paramsIndex = thirdPartyUrl.indexOf('{');
        if (paramsIndex != -1) {
            result = thirdPartyUrl.substring(paramsIndex, thirdPartyUrl.length());
        }
        return result;
    }

    /**
     * Simple check for requests parameter to be not <code>null</code> or empty.
     * 
     * @param requestParam
     *            UDID,ODIN1 or another parameter for request.
     * @return <code>true</code> if specified parameter is valid or
     *         <code>false</code> otherwise.
     */
    public static boolean isValidRequestParam(String requestParam) {
        return requestParam != null && (requestParam.trim().length() != 0);
    }

    /**
     * Cancels async task.
     * 
     * @param adTask
     *            the task.
     */
    public static void cancelTask(AsyncTask adTask) {
        if (adTask != null) {
            adTask.cancel(true);
        }
    }

    /**
     * Abort request task (only used for Ads Download Task request task that
     * already started).
     * 
     * @param task
     *            abortable AsyncTask.
     */
    public static void abortRequestTask(AbortableAsyncTask task) {
        if (task != null) {
            task.abortRequest();
        }
    }

    /**
     * Method to extract integer values from string parameters.
     * 
     * @param valueStr
     *            the integer string.
     * @return integer value.
     * @throws Exception
     *             in case of parsing or null value error.
     */
    private static int getIntValue(String valueStr) throws Exception {
        if (valueStr == null) {
            LOG.logDebug(TAG, "Can not convert null string to number, returning 0...");
            throw new Exception();
        }

        try {
            return Integer.parseInt(valueStr);
        } catch (NumberFormatException e) {
            LOG.logError(TAG, "Error converting int parameter from: {0}", valueStr);
            throw new Exception();
        }
    }

    /**
     * Extracts integer value.
     * 
     * @param valueStr
     *            string representing int value
     * @param defaultValue
     *            the default value to be returned in case if string can not be
     *            converted
     * @return extracted int value
     */
    public static Integer getIntValue(String valueStr, Integer defaultValue) {
        Integer result;
        try {
            result = getIntValue(valueStr);
        } catch (Exception e) {
            // suppressed since default value is returning
            result = defaultValue;
        }
        return result;
    }

    /**
     * Method to define if current network advertisement data represent Simple
     * Text.
     * 
     * @param adData
     *            the data of current Ad.
     * @return if Ad belongs to Simple Text Ad type.
     */
    public static boolean isSimpleText(ResponseBean.ResponseData adData) {
        return adData.getTextAdType().equals(TextAdType.TextAdType_mobile.getValue());
    }

    /**
     * Method to define if current network advertisement data represent Script
     * or HTML.
     * 
     * @param adData
     *            the data of current Ad.
     * @return if ad data is Script or HTML.
     */
    public static boolean isScript(ResponseBean.ResponseData adData) {
        Integer dataType = adData.getDataType();
        return dataType.equals(CreativeDataType.CreativeDataType_script.getValue())
                || dataType.equals(CreativeDataType.CreativeDataType_redirect.getValue())
                || dataType.equals(CreativeDataType.OfferWall.getValue())
                || dataType.equals(CreativeDataType.CreativeDataType_offerpage.getValue());
    }

    /**
     * Method to define if current network advertisement data represent Video.
     * 
     * @param adData
     *            the data of current Ad.
     * @return if ad data is Video.
     */
    public static boolean isVideo(ResponseBean.ResponseData adData) {
        return adData.getDataType().equals(CreativeDataType.CreativeDataType_video.getValue());
    }

    /**
     * Method to define if current network advertisement data represent Text Ad
     * Type.
     * 
     * @param adData
     *            the data of current Ad.
     * @return if ad data is Test.
     */
    public static boolean isTextImage(ResponseBean.ResponseData adData) {
        return adData.getTextAdType().equals(TextAdType.TextAdType_mobileIcon.getValue());
    }

    /**
     * Method to define if current network advertisement data represent Banner
     * Ad Type.
     * 
     * @param adData
     *            the data of current Ad.
     * @return if ad data is Banner.
     */
    public static boolean isBanner(ResponseBean.ResponseData adData) {
        return adData.getDataType().equals(CreativeDataType.CreativeDataType_image.getValue());
    }

    /**
     * Method for checking that current Ad is ThirdPartySDK.
     * 
     * @param adData
     *            the data of current Ad.
     * @return whether or not it is 3rd party Ad.
     */
    public static boolean isThirdPartySDK(ResponseBean.ResponseData adData) {
        return "custom".equals(adData.getName());
    }

    /**
     * Gets the device inner generated id.
     * 
     * @param ctx
     *            the context
     * @return the unique device id
     */
    public static String getDeviceId(Context ctx) {
        return getDeviceSHA1Id(ctx);
    }

    /**
     * get device id.
     * 
     * @return the device id
     */
    public static String getDeviceId() {
        return getDeviceSHA1Id(sApplicationContext);
    }

    /**
     * Creates string from bytes array.
     * 
     * @param arr
     *            the given array of bytes.
     * @return string with SHA1 representation.
     */
    private static String bytesToString(byte[] arr) {
        StringBuilder strBuilder = new StringBuilder();
        for (byte b : arr) {
            String hexString = Integer.toHexString(b & 0xff);
            if (hexString.length() == 1) {
                strBuilder.append("0").append(hexString);
            } else {
                strBuilder.append(hexString);
            }
        }
        return strBuilder.toString();
    }

    /**
     * Get unique ID of a device, encoded by SHA1.
     * 
     * @param context
     *            Current APK application context to retrieve needable device ID
     *            preferences.
     * @return Device ID, encoded by SHA1 algorithm, or the raw device id if
     *         hashing is not possible
     */
    public static synchronized String getDeviceSHA1Id(Context context) {
        if (sSha1DeviceId == null) {
            String rawDeviceId = getRawDeviceId(context);
            sSha1DeviceId = sha1(rawDeviceId, rawDeviceId);
            if (sSha1DeviceId == null) {
                sSha1DeviceId = rawDeviceId;
            }
        }

        return sSha1DeviceId;
    }

    /**
     * Encode raw mac address with SHA1 as hex string.
     * 
     * @return sha1 mac address
     */
    public static synchronized String getMacSha1() {

        if (sRawMacSha1 == null) {
            String mac = getRawMac(sApplicationContext);

            sRawMacSha1 = sha1(mac, mac);
            if (sRawMacSha1 == null) {
                sRawMacSha1 = mac;
            }

        }
        return sRawMacSha1;
    }

    /**
     * Get encrypted mac.
     * 
     * @return encrypted mac address
     */
    public static synchronized String encryptedMac() {
        if (sEncMac.length() == 0) {
            String mac = getRawMac(sApplicationContext);
            sEncMac = encryptId(mac);

            // if there was any error while encrypting value, set pure value
            if (sEncMac == null) {
                sEncMac = mac;
            }
        }
        return sEncMac;
    }

    /**
     * Gets raw mac address.
     * 
     * @param context
     *            the context
     * @return raw mac address
     */
    private static synchronized String getRawMac(Context context) {

        if (sRawMac == null) {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (manager != null) {
                sRawMac = manager.getConnectionInfo().getMacAddress();
            }
        }

        if (sRawMac == null) {
            sRawMac = "";
        }

        return sRawMac.toUpperCase();
    }

    /**
     * Sha1.
     * 
     * @param message
     *            the message
     * @param ifFailed
     *            the if failed, return this value
     * @return the string
     */
    public static String sha1(String message, String ifFailed) {
        String result;

        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(message.getBytes());
            result = bytesToString(sha1.digest());
        } catch (NoSuchAlgorithmException e) {
            result = ifFailed;
            LOG.logWarning(TAG, "SHA-1 algorithm implementation is not found on device!");
        }
        return result;
    }

    /**
     * Get unique raw ID of a device.
     * 
     * @param context
     *            to get TELEPHONY_SERVICE from
     * @return telephony device id, device serial or a generated id stored in
     *         preferences
     */
    public static synchronized String getRawDeviceId(Context context) {
        if (sRawDeviceId == null) {
            boolean isFake = true;
            sRawDeviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();
            LOG.logDebug(TAG, "TelephonyManager: deviceID - {0}", sRawDeviceId);
            isFake = !isDeviceIdValid(sRawDeviceId);
            if (isFake && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                LOG.logDebug(TAG, "Trying to get serial of 2.3+ device...");
                sRawDeviceId = SerialNumberUtil.getSerial();
                LOG.logDebug(TAG, "SERIAL: deviceID - {0}", sRawDeviceId);
                isFake = !isDeviceIdValid(sRawDeviceId);
            }

            if (isFake) {
                sRawDeviceId = generateUniqueId(context);
                LOG.logDebug(TAG, "Preferences: deviceID - {0}", sRawDeviceId);
            }
        }
        return sRawDeviceId;
    }

    /**
     * Gets raw android id from the device.
     * 
     * @param context
     *            the context
     * @return android id
     */
    public static synchronized String getRawAndroidId(Context context) {
        if (sRawAndroidId == null) {
            sRawAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            LOG.logInfo(TAG, "Secure.ANDROID_ID: andrdoidId - {0}", sRawAndroidId);
        }

        return sRawAndroidId;
    }

    /**
     * To test validity of Device ID.
     * 
     * @param deviceID
     *            device ID
     * @return {@code true} if it is valid device ID, othewise {@code false}
     */
    private static boolean isDeviceIdValid(String deviceID) {
        if (deviceID == null) {
            LOG.logError(TAG, "Device id is null.");
            return false;
        }

        boolean isDeviceRealOne = !(deviceID.length() == 0 || deviceID.equals("000000000000000")
                || deviceID.equals("0") || deviceID.equals("unknown"));
        if (!isDeviceRealOne) {
            LOG.logError(TAG, "Device id is empty or an emulator.");
        }

        return isDeviceRealOne;
    }

    /**
     * Gets encrypted android id.
     * 
     * @param context
     *            the context
     * @return the android id (null in case of exception)
     */
    public static synchronized String encryptedAndroidId(Context context) {
        if (sEncAndroidId == null || sEncAndroidId.length() == 0) {
            String androidId = getRawAndroidId(context);
            if (androidId != null) {
                sEncAndroidId = encryptId(androidId);
            } else {
                LOG.logWarning(TAG, "Current android id is null, could not encrypt id.");
            }
        }
        return sEncAndroidId;
    }

    /**
     * Gets encrypted device id.
     * 
     * @param context
     *            Current APK application context to retrieve needable device ID
     *            preferences.
     * @return If device ID exists - encrypted device ID, empty string - other
     *         value.
     */
    public static synchronized String encryptedDeviceId(Context context) {
        if (sEncDeviceId == null || sEncDeviceId.length() == 0) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String deviceId = null;
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
            }
            if (deviceId != null) {
                sEncDeviceId = encryptId(deviceId);
            } else {
                LOG.logWarning(TAG, "Current device id is null, could not encrypt id.");
            }
        }
        return sEncDeviceId;
    }

    /**
     * Method to encrypt an id with {@link Crypto}.
     * 
     * @param id
     *            idnetificator to encrypt.
     * @return encrypted id or null on error.
     */
    private static String encryptId(String id) {
        String encryptedId = null;
        String keyString = "";
        try {
            encryptedId = Crypto.encrypt(keyString, id);
        } catch (Exception e) {
            LOG.logError(TAG, e.getMessage());
        }

        return encryptedId;
    }

    /**
     * encryp
     * 
     * @param key
     *            the key
     * @param data
     *            the data
     * @return the string
     * @throws UnsupportedEncodingException
     *             the unsupported encoding exception
     * @throws InvalidAlgorithmParameterException
     *             the invalid algorithm parameter exception
     * @throws InvalidKeyException
     *             the invalid key exception
     * @throws NoSuchAlgorithmException
     *             the no such algorithm exception
     * @throws BadPaddingException
     *             the bad padding exception
     * @throws IllegalBlockSizeException
     *             the illegal block size exception
     * @throws NoSuchPaddingException
     *             the no such padding exception
     */
    public static String encryp(String key, String data) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return Crypto.encrypt(key, data);
    }

    /**
     * decrypt
     * 
     * @param key
     *            the key
     * @param encoded
     *            the encoded
     * @return the string
     * @throws UnsupportedEncodingException
     *             the unsupported encoding exception
     * @throws InvalidAlgorithmParameterException
     *             the invalid algorithm parameter exception
     * @throws InvalidKeyException
     *             the invalid key exception
     * @throws NoSuchAlgorithmException
     *             the no such algorithm exception
     * @throws BadPaddingException
     *             the bad padding exception
     * @throws IllegalBlockSizeException
     *             the illegal block size exception
     * @throws NoSuchPaddingException
     *             the no such padding exception
     */
    public static String decrypt(String key, String encoded) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return Crypto.decrypt(key, encoded);
    }

    /**
     * Generate a unique 128-bit number as string.
     * 
     * @param context
     *            the context
     * @return new generated id
     */
    private static String generateUniqueId(Context context) {
        String id;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(UNIQUE_DEVICE_ID,
                Context.MODE_PRIVATE);
        id = prefs.getString(DEVICE_ID_KEY, "");
        if (id.equals("")) {
            id = UUID.randomUUID().toString();
            if (!prefs.edit().putString(DEVICE_ID_KEY, id).commit()) {
                LOG.logError(TAG,
                        "Can not save unique device id in preferences! Your device will not be tracked on server.");
            }
        }
        return id;
    }

    /**
     * Simply calls fetchBitmap message and swallows all exceptions.
     * 
     * @param url
     *            the image url
     * @return the bitmap by url
     */
    public static Bitmap getBitmapByUrl(String url) {
        try {
            return fetchBitmap(url);
        } catch (MalformedURLException e) {
            LOG.logError(TAG, "Url for image is malformed: {0}", url);
        } catch (IOException e) {
            LOG.logError(TAG, "Connection problems. Could not load image from url: {0}", url);
        } catch (Exception e) {
            LOG.logError(TAG, "Error appeared when fetching bitmap from {0}", url);
            LOG.logThrowable(TAG, e);
        }

        return null;
    }

    /**
     * Request image by specified by url.
     * 
     * @param imageUrlString
     *            the image url
     * @return bitmap from url
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    private static Bitmap fetchBitmap(String imageUrlString) throws IOException {
        final URL imageUrl = new URL(imageUrlString.replace(" ", "%20"));
        URLConnection connection = imageUrl.openConnection();

        connection.setUseCaches(true);
        if (sApplicationContext != null) {
            connection.setRequestProperty("User-Agent", getUserAgentString(sApplicationContext));
        }

        connection.connect();
        final InputStream baseStream = connection.getInputStream();
        final Utils$FlushedInputStream input = new Utils$FlushedInputStream(baseStream);
        final Bitmap bitmap = BitmapFactory.decodeStream(input);
        input.close();

        return bitmap;
    }

    /**
     * Get device user agent information as special object.
     * 
     * @param context
     *            current system thread context.
     * @return user agent data as object.
     */
    public static UserAgentInfo getUserAgent(Context context) {
        UserAgentInfo userAgentInfo = new UserAgentInfo();
        userAgentInfo.setPlatformVersion(Build.VERSION.RELEASE);
        userAgentInfo.setDevice(Build.MODEL);
        userAgentInfo.setDeviceFamily(Build.BRAND);
        setScreenInfo(context, userAgentInfo);
        userAgentInfo.setMCC(getMccCode());
        userAgentInfo.setMNC(getMncCode());
        userAgentInfo.setCarrier(getCarrier());
        userAgentInfo.setWebUserAgent(getUserAgentString(context));
        userAgentInfo.setApplicationVersion(Utils.getApplicationVersionName());
        userAgentInfo.setApplicationVersionCode(Utils.getApplicationVersionCode());
        return userAgentInfo;
    }

    /**
     * Collect screen dependent info to user agent object.
     * 
     * @param context
     *            current android thread context.
     * @param userAgentInfo
     *            user agent object to write date in.
     */
    private static void setScreenInfo(Context context, UserAgentInfo userAgentInfo) {
        DisplayMetrics metrics = new DisplayMetrics();
        Activity currentActivity = (Activity) context;
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        userAgentInfo.setScreenResolution(metrics.widthPixels + "" + metrics.heightPixels);
        String scale = "";
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT) {
            if (metrics.density < 1.0F) {
                scale = "";
            } else if (metrics.density == 1.0F) {
                scale = "Medium";
            } else if (metrics.density > 1.0F) {
                scale = "High";
            }
        } else {
            scale = DensityDpiProvider.getDisplayDensity(metrics);
        }
        userAgentInfo.setDensity(scale);
        userAgentInfo.setAndroidDensityId(metrics.densityDpi);
    }

    /**
     * Get scale multiplier between CSS pixels and Android device pixels.
     * 
     * @param context
     *            activity context of current thread.
     * @return scale as float.
     */
    public static float getScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Calculates view real height/width according to scale and number of
     * pixels.
     * 
     * @param context
     *            activity context of current thread.
     * @param pixels
     *            the number of pixels
     * @return real pixels number according to scale
     */
    public static float scale(Context context, int pixels) {
        return getScale(context) * pixels;
    }

    /**
     * Scale.
     * 
     * @param pixels
     *            the pixels
     * @return the float
     */
    public static float scale(int pixels) {
        return getScale(sApplicationContext) * pixels;
    }

    /**
     * Writes from stream to stream.
     * 
     * @param in
     *            the input stream.
     * @param out
     *            the output stream.
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static void writeToOutput(InputStream in, OutputStream out) throws IOException {
        byte buffer[] = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Get package name by application context instance.
     * 
     * @param ctx
     *            current application context.
     * @return package name of application.
     */
    public static String getAppPackage(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        String appName;
        try {

            appName = manager.getPackageInfo(ctx.getPackageName(), 0).packageName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            LOG.logError(TAG, "Could not get package name.");
            appName = "";
        }

        return appName;
    }

    /**
     * Creates {@link HttpClient} instance with needed timeouts.
     * 
     * @return new HttpClient instance.
     */
    public static HttpClient getClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TimeoutManager.getConnectTimeout());
        HttpConnectionParams.setSoTimeout(params, TimeoutManager.getReadimeout());

        return new DefaultHttpClient(params);
    }

    /**
     * Executes GET request using http client with current user agent.
     * 
     * @param url
     *            the address of request.
     * @return the response of request.
     * @throws IOException
     *             in case of connection problems.
     */
    public static HttpResponse makeGetRequest(String url) throws IOException {
        HttpClient client = getClient();
        HttpGet request = new HttpGet(url);
        if (sApplicationContext != null) {
            request.setHeader("User-Agent", getUserAgentString(sApplicationContext));
        }
        return client.execute(request);
    }

    /**
     * Transform string, represented date to initial {@link Date} format.
     * 
     * @param date
     *            the date to be transformed.
     * @param inFormat
     *            the format of initial string.
     * @return <code>Date</code> object, representing initial string date.
     */
    public static Date getDateFromString(String date, String inFormat) {
        Date outDate = null;
        if (date != null) {
            SimpleDateFormat outFormat = new SimpleDateFormat(inFormat);
            try {
                outDate = outFormat.parse(date);
            } catch (ParseException e) {
                LOG.logThrowable(TAG, e);
            }
        }
        return outDate;
    }

    /**
     * Transform string, represented date with one format, to another string
     * date format.
     * 
     * @param date
     *            the date to be transformed.
     * @param inFormat
     *            the format of initial string.
     * @param outFormat
     *            the format of result string.
     * @return new format string or <code>null</code> if smth was incorrect.
     */
    public static String reformatDateString(String date, String inFormat, String outFormat) {
        String newDate = null;
        if (date != null) {
            SimpleDateFormat format = new SimpleDateFormat(inFormat);
            Date tmpDate = null;
            try {
                tmpDate = format.parse(date);
            } catch (ParseException e) {
                LOG.logThrowable(TAG, e);
            }
            if (tmpDate != null) {
                newDate = new SimpleDateFormat(outFormat).format(tmpDate);
            }
        }
        return newDate;
    }

    /**
     * Check if object pointer is null.
     * 
     * @param arg
     *            object pointer.
     * @param errorMessage
     *            the error message that would display if pointer is null.
     */
    public static void checkNotNull(Object arg, String errorMessage) {
        if (arg == null) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Method for updating current keys and values by merging with new
     * key/values.
     * 
     * @param oldMap
     *            map to be updated.
     * @param updates
     *            map with updates.
     */
    public static void mergeStringStringMaps(Map oldMap, Map updates) {
        if (updates != null && oldMap != null && updates.size() != 0) {
            Set<Map.Entry> updatesEntrySet = updates.entrySet();
            Set<Map.Entry> oldEntrySet = oldMap.entrySet();
            for (Map.Entry currentEntry : updatesEntrySet) {
                String sourceKey = (String) currentEntry.getKey();
                String sourceValue = (String) currentEntry.getValue();
                for (Map.Entry oldEntry : oldEntrySet) {
                    if (sourceKey.equalsIgnoreCase((String) oldEntry.getKey())) {
                        oldEntry.setValue(sourceValue);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Parse string text and represent it as {@link Map}, where attribute name
     * is a key and it's value is a value.
     * 
     * @param attributes
     *            the string text to be parsed.
     * @return parsed string as Map.
     */
    public static Map parseParams(String attributes) {
        Map parsedMap = new HashMap();
        if (attributes != null && attributes.length() > 6) {
            String strAttributes[] = attributes.split("\"");
            if (strAttributes.length == 3) { // exactly one quoted section
                String optionsStr = strAttributes[1];
                String attributesStr[] = optionsStr.split(",");
                for (String currentAttr : attributesStr) {
                    String currentOption[] = currentAttr.split("=");
                    if (currentOption.length == 2) { // key=value pair
                        parsedMap.put(currentOption[0], currentOption[1]);
                    }
                }
            } else {
                return parsedMap;
            }
        }
        return parsedMap;
    }

    /**
     * Get current application version name.
     * 
     * @return application version name.
     */
    public static String getApplicationVersionName() {
        PackageManager manager = sApplicationContext.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(sApplicationContext.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.logWarning(TAG, e.getMessage());
        }
        return versionName;
    }

    /**
     * Get current application version code as integer.
     * 
     * @return application version code or 0 if error occurs.
     */
    public static int getApplicationVersionCode() {
        PackageManager manager = sApplicationContext.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = manager.getPackageInfo(sApplicationContext.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.logWarning(TAG, e.getMessage());
        }
        return versionCode;
    }

    /**
     * Get current device language in short format ("en" as English).
     * 
     * @return the string with first two letters of lowercase code
     */
    public static String getDeviceCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Method to replace spaces in url string with %20. NOTE URLEncoder class
     * is not supposed for this purpose.
     * 
     * @param data
     *            url to be formetted.
     * @return formatted url.
     */
    public static String encodeUrl(String data) {
        String formatted = data;
        if (data != null) {
            formatted = data.replaceAll(" ", "%20");
        }
        return formatted;
    }

    /**
     * Lowers priority of the current thread unless it is the main thread.
     */
    public static void lowerCurrentThreadPriority() {
        lowerThreadPriority(Thread.currentThread());
    }

    /**
     * Lowers priority of the given thread to the lowest level unless it is
     * the main thread. Failures are ignored.
     * 
     * @param thread
     *            the thread to lower, started or not.
     * @see Thread#setPriority(int)
     */
    public static void lowerThreadPriority(Thread thread) {
        if (!thread.equals(sApplicationContext.getMainLooper().getThread())) {
            try {
                thread.setPriority(Thread.MIN_PRIORITY);
            } catch (SecurityException se) {
                // we couldn't lower the priority - not a problem
            } catch (IllegalArgumentException iae) {
                // we couldn't reduce the priority - not a problem
            }
        }
    }

    /**
     * This method will only work when call is done from the UI thread. If it's
     * done on another thread, it will throw WrongThreadException. Android's
     * definition of UI thread is maintained by the main loop of the
     * Application's context.
     */
    public static void checkIsUiThread() {
        if (!Thread.currentThread().equals(sApplicationContext.getMainLooper().getThread())) {
            throw new WrongThreadException("Code must be invoked from the UI thread");
        }
    }
}
