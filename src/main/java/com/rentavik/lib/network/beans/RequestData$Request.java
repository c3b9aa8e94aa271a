/*
 * Payload fields for a single ad request, owned by the RequestData passed to the constructor and
 * kept as the outer link. Construction stamps the local day-and-time string and the value of
 * Utils.getCCSString, so both describe when the object was made, not when it is sent. equals and
 * hashCode cover the outer link and every field. clone copies the arrays and user-agent info so a
 * copy can be edited on its own.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieHolder;
import com.rentavik.lib.util.Utils;

import java.util.Arrays;
import java.util.Calendar;

public class RequestData$Request implements Cloneable {
    /**
     * Evaluates to "RequestData.Request", the log tag used when cloning fails.
     */
    protected static final String TAG = RequestData.TAG + ".Request";
    private String Id = "";
    private String acceptLanguage = "";
    /**
     * Every instance starts with these five entries, and no setter replaces the array; clone gives
     * each copy its own array.
     */
    private String[] adSizes = {"320x48","320x24","300x50","250x50","320x480"};
    private String deviceId = "";
    private String androidId = "";
    private String encDevId = "";
    /**
     * rvCR, pubTargeting, publisher, zone and crParms are package-private so RequestData can read
     * and write them directly.
     */
    String rvCR = "";
    private String type = "iq";
    /**
     * Null until setCookie runs; equals, hashCode and toString go through the Arrays helpers,
     * which accept a null array (two null arrays compare equal and hash to 0).
     */
    private CookieHolder[] cookie;
    private String bundleId = "";
    /**
     * appUserId, clientDateTime, ccs, cct, cctDetailed, mac and encMAC start as null rather than
     * empty, so their getters can return null.
     */
    private String appUserId;
    String pubTargeting = "";
    String publisher = "";
    private UserAgentInfo userAgentInfo;
    String zone = "";
    /**
     * Set once in the constructor and never changed by any method here; clone keeps the same
     * value.
     */
    private String clientDateTime;
    private String ipAddress = "";
    /**
     * noTrack, adPool and debugFlags are boxed Integers that start at 0, and the class offers no
     * setter for them.
     */
    private Integer noTrack = 0;
    private String placement = "";
    private Integer adPool = 0;
    private Integer debugFlags = 0;
    String crParms = "";
    private String ccs;
    /**
     * Boxed so it can stay null until setCct runs; unboxing a null getCct result into an int would
     * throw NullPointerException.
     */
    private Integer cct;
    private String cctDetailed;
    private String mac;
    private String encMAC;

    /**
     * The outer link must be non-null, because hashCode and equals dereference it first and would
     * throw otherwise.
     */
    public RequestData$Request(final RequestData outer) {
        outer(outer);
        clientDateTime = calculateClientDateTime();
        ccs = Utils.getCCSString();
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }
    /**
     * Back-link to the owning wrapper. RequestData does not override equals or hashCode, so only
     * requests tied to the same wrapper instance can be equal.
     */
    private RequestData outer;

    private void outer(final RequestData outer) {
        this.outer = outer;
    }

    /**
     * Builds "weekday,time" from the device's default calendar with no zero padding: DAY_OF_WEEK
     * runs 1 for Sunday to 7 for Saturday and time is hour*100+minute, so Tuesday 09:05 gives
     * "3,905" and Sunday 00:07 gives "1,7".
     */
    private String calculateClientDateTime() {
        Calendar calendar = Calendar.getInstance();

        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // HOUR_OF_DAY runs 0 to 23, so the second part ranges from 0 to 2359.
        int time = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        return weekday + "," + (time * 100 + min);
    }

    public void setUserAgentInfo(UserAgentInfo userAgentInfo) {
        this.userAgentInfo = userAgentInfo;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public int hashCode() {
        // Folds the outer link and the same fields equals compares with multiplier 31, so equal
        // requests give equal hashes; the outer term is the wrapper's identity hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + getOuterType().hashCode();
        result = prime * result + ((Id == null) ? 0 : Id.hashCode());
        result = prime * result
                + ((acceptLanguage == null) ? 0 : acceptLanguage.hashCode());
        result = prime * result + ((adPool == null) ? 0 : adPool.hashCode());
        result = prime * result + Arrays.hashCode(adSizes);
        result = prime * result + ((bundleId == null) ? 0 : bundleId.hashCode());
        result = prime * result + ((ccs == null) ? 0 : ccs.hashCode());
        result = prime * result + ((cct == null) ? 0 : cct.hashCode());
        result = prime * result
                + ((cctDetailed == null) ? 0 : cctDetailed.hashCode());
        result = prime * result
                + ((clientDateTime == null) ? 0 : clientDateTime.hashCode());
        result = prime * result + Arrays.hashCode(cookie);
        result = prime * result + ((crParms == null) ? 0 : crParms.hashCode());
        result = prime * result
                + ((debugFlags == null) ? 0 : debugFlags.hashCode());
        result = prime * result
                + ((deviceId == null) ? 0 : deviceId.hashCode());
        result = prime * result
                + ((androidId == null) ? 0 : androidId.hashCode());
        result = prime * result
                + ((encDevId == null) ? 0 : encDevId.hashCode());
        result = prime * result
                + ((ipAddress == null) ? 0 : ipAddress.hashCode());
        result = prime * result + ((noTrack == null) ? 0 : noTrack.hashCode());
        result = prime * result
                + ((placement == null) ? 0 : placement.hashCode());
        result = prime * result
                + ((pubTargeting == null) ? 0 : pubTargeting.hashCode());
        result = prime * result
                + ((publisher == null) ? 0 : publisher.hashCode());
        result = prime * result + ((rvCR == null) ? 0 : rvCR.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result
                + ((userAgentInfo == null) ? 0 : userAgentInfo.hashCode());
        result = prime * result + ((zone == null) ? 0 : zone.hashCode());
        result = prime * result
                + ((appUserId == null) ? 0 : appUserId.hashCode());
        result = prime * result + ((mac == null) ? 0 : mac.hashCode());
        result = prime * result + ((encMAC == null) ? 0 : encMAC.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // getClass instead of instanceof means an instance of a subclass never equals a plain
        // Request.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RequestData$Request other = (RequestData$Request) obj;
        // Checked first, so requests in different wrappers are unequal even when every field
        // matches.
        if (!getOuterType().equals(other.getOuterType()))
            return false;
        if (Id == null) {
            if (other.Id != null)
                return false;
        } else if (!Id.equals(other.Id))
            return false;
        if (acceptLanguage == null) {
            if (other.acceptLanguage != null)
                return false;
        } else if (!acceptLanguage.equals(other.acceptLanguage))
            return false;
        if (adPool == null) {
            if (other.adPool != null)
                return false;
        } else if (!adPool.equals(other.adPool))
            return false;
        // Element-by-element comparison, matching Arrays.hashCode in hashCode.
        if (!Arrays.equals(adSizes, other.adSizes))
            return false;
        if (bundleId == null) {
            if (other.bundleId != null)
                return false;
        } else if (!bundleId.equals(other.bundleId))
            return false;
        if (ccs == null) {
            if (other.ccs != null)
                return false;
        } else if (!ccs.equals(other.ccs))
            return false;
        if (cct == null) {
            if (other.cct != null)
                return false;
        } else if (!cct.equals(other.cct))
            return false;
        if (cctDetailed == null) {
            if (other.cctDetailed != null)
                return false;
        } else if (!cctDetailed.equals(other.cctDetailed))
            return false;
        if (clientDateTime == null) {
            if (other.clientDateTime != null)
                return false;
        } else if (!clientDateTime.equals(other.clientDateTime))
            return false;
        // Relies on CookieHolder.equals for each element.
        if (!Arrays.equals(cookie, other.cookie))
            return false;
        if (crParms == null) {
            if (other.crParms != null)
                return false;
        } else if (!crParms.equals(other.crParms))
            return false;
        if (debugFlags == null) {
            if (other.debugFlags != null)
                return false;
        } else if (!debugFlags.equals(other.debugFlags))
            return false;
        if (deviceId == null) {
            if (other.deviceId != null)
                return false;
        } else if (!deviceId.equals(other.deviceId))
            return false;
        if (androidId == null) {
            if (other.androidId != null)
                return false;
        } else if (!androidId.equals(other.androidId))
            return false;
        if (encDevId == null) {
            if (other.encDevId != null)
                return false;
        } else if (!encDevId.equals(other.encDevId))
            return false;
        if (ipAddress == null) {
            if (other.ipAddress != null)
                return false;
        } else if (!ipAddress.equals(other.ipAddress))
            return false;
        if (noTrack == null) {
            if (other.noTrack != null)
                return false;
        } else if (!noTrack.equals(other.noTrack))
            return false;
        if (placement == null) {
            if (other.placement != null)
                return false;
        } else if (!placement.equals(other.placement))
            return false;
        if (pubTargeting == null) {
            if (other.pubTargeting != null)
                return false;
        } else if (!pubTargeting.equals(other.pubTargeting))
            return false;
        if (publisher == null) {
            if (other.publisher != null)
                return false;
        } else if (!publisher.equals(other.publisher))
            return false;
        if (rvCR == null) {
            if (other.rvCR != null)
                return false;
        } else if (!rvCR.equals(other.rvCR))
            return false;
        if (type == null) {
            if (other.type != null)
                return false;
        } else if (!type.equals(other.type))
            return false;
        if (userAgentInfo == null) {
            if (other.userAgentInfo != null)
                return false;
        } else if (!userAgentInfo.equals(other.userAgentInfo))
            return false;
        if (zone == null) {
            if (other.zone != null)
                return false;
        } else if (!zone.equals(other.zone))
            return false;
        if (appUserId == null) {
            if (other.appUserId != null)
                return false;
        } else if (!appUserId.equals(other.appUserId))
            return false;
        if (mac == null) {
            if (other.mac != null)
                return false;
        } else if (!mac.equals(other.mac))
            return false;
        if (encMAC == null) {
            if (other.encMAC != null)
                return false;
        } else if (!encMAC.equals(other.encMAC))
            return false;
        return true;
    }

    private RequestData getOuterType() {
        return outer;
    }

    public String getRvCR() {
        return rvCR;
    }

    public void setRvCR(String rvCR) {
        this.rvCR = rvCR;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public CookieHolder[] getCookie() {
        return cookie;
    }

    /**
     * Stores the caller's array itself rather than a copy, and getCookie hands back the same
     * array, so changes to it show up here.
     */
    public void setCookie(CookieHolder[] cookieHolder) {
        this.cookie = cookieHolder;
    }

    /**
     * Lists every field, including deviceId, mac and encMAC, but not the outer link.
     */
    @Override
    public String toString() {
        return "Request [Id=" + Id + ", acceptLanguage=" + acceptLanguage
                + ", adSizes=" + Arrays.toString(adSizes) + ", deviceId="
                + deviceId + ", androidId=" + androidId + ", encDevId="
                + encDevId + ", rvCR=" + rvCR + ", type=" + type
                + ", cookie=" + Arrays.toString(cookie) + ", "
                + "bundleId=" + bundleId + ", appUserId=" + appUserId
                + ", pubTargeting=" + pubTargeting
                + ", publisher=" + publisher + ", userAgentInfo="
                + userAgentInfo + ", zone=" + zone + ", clientDateTime="
                + clientDateTime + ", ipAddress=" + ipAddress + ", noTrack="
                + noTrack + ", placement=" + placement + ", adPool=" + adPool
                + ", debugFlags=" + debugFlags + ", crParms=" + crParms
                + ", ccs=" + ccs
                + ", cct=" + cct + ", cctDetailed=" + cctDetailed
                + ", mac=" + mac + ", encMAC=" + encMAC + "]";
    }

    public String getCcs() {
        return ccs;
    }

    /**
     * Replaces the value captured by the constructor.
     */
    public void setCcs(String ccs) {
        this.ccs = ccs;
    }

    public Integer getCct() {
        return cct;
    }

    public void setCct(Integer cct) {
        this.cct = cct;
    }

    public String getCctDetailed() {
        return cctDetailed;
    }

    public void setCctDetailed(String cctDetailed) {
        this.cctDetailed = cctDetailed;
    }

    public String getEncDevId() {
        return encDevId;
    }

    public void setEncDevId(String encDevId) {
        this.encDevId = encDevId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    @Override
    public RequestData$Request clone() {
        RequestData$Request result = null;
        try {
            result = (RequestData$Request) super.clone();
            if (adSizes != null) {
                // The strings inside are shared with the original, which cannot matter since
                // strings are immutable.
                result.adSizes = adSizes.clone();
            }
            if (cookie != null) {
                result.cookie = new CookieHolder[cookie.length];
                // Each element is cloned, so cookie must hold no null entries or this loop throws
                // NullPointerException.
                for (int i = 0; i < cookie.length; i++) {
                    result.cookie[i] = cookie[i].clone();
                }
            }
            if (userAgentInfo != null) {
                // How deep this copy goes depends on UserAgentInfo's own clone.
                result.userAgentInfo = userAgentInfo.clone();
            }
        } catch (CloneNotSupportedException e) {
            RequestData.LOG.logThrowable(TAG, e);
        }
        return result;
    }

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getEncMAC() {
        return encMAC;
    }

    public void setEncMAC(String encMAC) {
        this.encMAC = encMAC;
    }
}
