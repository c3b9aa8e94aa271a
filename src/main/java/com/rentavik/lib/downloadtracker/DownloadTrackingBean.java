/*
 * Holds the fields of a download tracking post with their defaults. calculateToken signs them by
 * joining bundleId, version and distribution as text and passing the result with key to
 * Signature.getSignature.
 */
package com.rentavik.lib.downloadtracker;

import com.rentavik.lib.util.Signature;

final class DownloadTrackingBean {
    
    private String deviceId = "";
    
    private String bundleId = "";
    
    private String version = "1.0";
    
    /**
     * A Boolean rather than a boolean, so setDistribution can store null, which then appears as
     * "null" in the signed text.
     */
    private Boolean distribution = Boolean.valueOf(true);
    
    private String host = "sdk";
    
    private String key = "SIGNATURE_KEY_PLACEHOLDER";
    
    public final String calculateToken() {
        // For example, bundleId "a.b", version "1.0" and distribution true give the text
        // "a.b1.0true". deviceId and host are not signed.
        return Signature.getSignature(this.bundleId +
                this.version +
                this.distribution, this.key);
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final String getBundleId() {
        return bundleId;
    }

    public final String getVersion() {
        return version;
    }

    final public Boolean getDistribution() {
        return distribution;
    }

    final public String getHost() {
        return host;
    }

    final public String getKey() {
        return key;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final void setDistribution(Boolean distribution) {
        this.distribution = distribution;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final void setKey(String key) {
        this.key = key;
    }
}
