package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Answer of the ad server to an ad request: the creatives to try in order, the cookies to keep and
 * the sizes and colours of the ad space. Field names are the JSON keys.
 */
public class ResponseBean implements Serializable {

    private static final long serialVersionUID = 3165094620497658341L;

    private ResponseData[] data;
    private CookieHolder[] cookie;
    private Color color;
    private Integer offer;
    private Integer width;
    private Integer height;
    /** Set by the client when the answer is replayed from the saved last response. */
    private boolean isLoadedFromCache;

    public ResponseData[] getData() {
        return data;
    }

    public void setData(final ResponseData[] data) {
        this.data = data;
    }

    public CookieHolder[] getCookie() {
        return cookie;
    }

    public Color getColor() {
        return color;
    }

    public Integer getOffer() {
        return offer;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public boolean isIsLoadedFromCache() {
        return isLoadedFromCache;
    }

    public void setIsLoadedFromCache(final boolean loadedFromCache) {
        this.isLoadedFromCache = loadedFromCache;
    }

    /**
     * Colours of the ad space by name ("bg" is the background), as hex strings.
     */
    public static class Color extends HashMap<String, String> {
        private static final long serialVersionUID = -2310786126305712594L;
    }

    /**
     * One creative of the answer.
     */
    public static class ResponseData implements Serializable {

        private static final long serialVersionUID = -4937813476402185011L;

        private Integer dataType;
        private Integer textAdType;
        private Integer crid;
        private Integer destType;
        private Integer isInterstital;
        private Integer interstitialShowtime;
        /** Life of the creative in minutes. */
        private Integer expires;
        private Integer skipButtonActivationTime;
        private Integer sessionLength;
        private String name;
        private String parms;
        private String url;
        private String data;
        private String imageUrl;
        private String adText;
        private String videoUrl;
        private String iTrkData;
        private String clkData;
        /** Show pixels. */
        private String[] cbi;
        /** Click-through urls. */
        private String[] cbca;
        /** Video middle callbacks. */
        private String[] cbm;
        /** Video end callbacks. */
        private String[] cbe;
        private CookieHolder[] cookie;
        private AdType adType;
        /** Absolute expiry time in milliseconds, set by the client from {@link #expires}. */
        private Long expiresAfter;

        public Integer getDataType() {
            return dataType;
        }

        public Integer getTextAdType() {
            return textAdType;
        }

        public Integer getCrid() {
            return crid;
        }

        public Integer getDestType() {
            return destType;
        }

        public Integer getIsInterstital() {
            return isInterstital;
        }

        public Integer getInterstitialShowtime() {
            return interstitialShowtime;
        }

        public Integer getExpires() {
            return expires;
        }

        public Integer getSkipButtonActivationTime() {
            return skipButtonActivationTime;
        }

        public Number getSessionLength() {
            return sessionLength;
        }

        public String getName() {
            return name;
        }

        public String getParms() {
            return parms;
        }

        public String getUrl() {
            return url;
        }

        public String getData() {
            return data;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getAdText() {
            return adText;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getiTrkData() {
            return iTrkData;
        }

        public String getClkData() {
            return clkData;
        }

        public String[] getCbca() {
            return cbca;
        }

        public String[] getValidCbiArray() {
            return valid(cbi);
        }

        public String[] getValidCbmArray() {
            return valid(cbm);
        }

        public String[] getValidCbeArray() {
            return valid(cbe);
        }

        public CookieHolder[] getCookie() {
            return cookie;
        }

        public AdType getAdType() {
            return adType;
        }

        public void setAdType(final AdType adType) {
            this.adType = adType;
        }

        public Long getExpiresAfter() {
            return expiresAfter;
        }

        public void setExpiresAfter(final long expiresAfter) {
            this.expiresAfter = Long.valueOf(expiresAfter);
        }

        /**
         * Drops null and empty urls; a missing array gives an empty one.
         */
        private static String[] valid(final String[] urls) {
            final List<String> result = new ArrayList<String>();
            if (urls != null) {
                for (final String url : urls) {
                    if (url != null && url.trim().length() > 0) {
                        result.add(url);
                    }
                }
            }
            return result.toArray(new String[result.size()]);
        }

        @Override
        public String toString() {
            return "creative " + crid + " (" + name + ", type " + dataType + ")";
        }

        /**
         * Size of the creative; an extended property of 1024 marks an ORMMA creative.
         */
        public static class AdType implements Serializable {

            private static final long serialVersionUID = 8290465181046573312L;

            private Integer width;
            private Integer height;
            private Integer extendedProperty;

            public Integer getWidth() {
                return width;
            }

            public Integer getHeight() {
                return height;
            }

            public Integer getExtendedProperty() {
                return extendedProperty;
            }
        }
    }
}
