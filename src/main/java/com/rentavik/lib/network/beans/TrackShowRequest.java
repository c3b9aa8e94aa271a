/*
 * Builds the body of a tracking request. The outer object owns one mutable Request, created in its
 * constructor. Callers fill that Request through its setters after calling getData, and
 * setValidCookies copies the cookies that CookieManager currently holds into it. Request is an
 * inner class, so each instance is tied to the TrackShowRequest that created it. Its equals and
 * hashCode take that outer instance into account along with nine of its own fields.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieHolder;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.beans.cookie.ICookieRequest;

import java.util.Arrays;

public class TrackShowRequest implements ICookieRequest {
    /** Request data. */
    private Request data;

    /**
     * Default constructor.
     */
    public TrackShowRequest() {
        super();
        // Every getData call returns this same Request and no setter replaces it, so setter calls
        // made through any getData result all land on this one object.
        this.data = new Request();
    }

    /**
     * @return request data
     */
    public Request getData() {
        return this.data;
    }

    @Override
    public void setValidCookies() {
        // CookieManager.getValidCookies throws a RuntimeException if initCookieManager was never
        // called and blocks until the background load finishes. It returns null rather than an
        // empty array when no cookie is valid, so the cookie field may be null afterwards.
        data.setCookie(CookieManager.getValidCookies());
    }

    /**
     * Non-static inner class: it keeps a reference to the enclosing TrackShowRequest, which
     * getOuterType hands to equals and hashCode.
     */
    public class Request {
        private String Id;
        private String publisher;
        /** Zone id. */
        private String zone;
        private String encData;
        /** Cookies collected from cookie manager. */
        private CookieHolder[] cookie;
        /** User info object. */
        private UserAgentInfo userAgentInfo;
        /**
         * Public, and also reachable through getFailedCR and setFailedCR; it starts null.
         */
        public String failedCR;

        private String placement;

        private String type;
        private String appVersion;

        public void setApplicationVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getApplicationVersion() {
            return appVersion;
        }

        /**
         * Default constructor.
         */
        public Request() {
            super();
            // These four start with fixed values, while zone, Id, publisher, failedCR, cookie and
            // userAgentInfo start null; type stays "tq" until setType overrides it.
            this.encData = "";
            this.placement = "";
            this.type = "tq";
            this.appVersion = "";
        }

        public void setUserAgentInfo(UserAgentInfo userAgentInfo) {
            this.userAgentInfo = userAgentInfo;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

        public void setId(String id) {
            Id = id;
        }

        public void setEncData(String encData) {
            this.encData = encData;
        }

        /**
         * Keeps the caller's array reference, so later changes to that array show up in this
         * request and in its equals and hashCode.
         */
        public void setCookie(CookieHolder[] cookie) {
            this.cookie = cookie;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public void setPlacement(String placement) {
            this.placement = placement;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * @return failed CR value.
         */
        public String getFailedCR(){
        	return failedCR;
        }

        public void setFailedCR(String failedCR){
        	this.failedCR = failedCR;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // TrackShowRequest does not override hashCode, so this term is the outer object's
            // identity hash. Each step computes result = 31 * result + term, with a null field
            // adding 0; for example, a first term of 5 gives 31 + 5 = 36 before the next field.
            // appVersion is left out here, matching equals.
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((Id == null) ? 0 : Id.hashCode());
            // Arrays.hashCode returns 0 for a null array and otherwise combines each
            // CookieHolder's hashCode, which depends only on the cookie name.
            result = prime * result + Arrays.hashCode(cookie);
            result = prime * result + ((encData == null) ? 0 : encData.hashCode());
        	result = prime * result + ((failedCR == null) ? 0 : failedCR.hashCode());
        	result = prime * result + ((placement == null) ? 0 : placement.hashCode());
        	result = prime * result + ((publisher == null) ? 0 : publisher.hashCode());
        	result = prime * result + ((type == null) ? 0 : type.hashCode());
            result = prime * result
                    + ((userAgentInfo == null) ? 0 : userAgentInfo.hashCode());
            result = prime * result + ((zone == null) ? 0 : zone.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object object) {
            boolean result = true;
            if (this == object) {
                result = true;
            } else if (object == null) {
                result = false;
            }else if (getClass() != object.getClass()) {
                result = false;
            } else {
                Request other = (Request) object;
                // TrackShowRequest does not override equals, so the outer objects are compared by
                // identity. Requests owned by two different TrackShowRequest instances are never
                // equal, even with identical fields.
                if (!getOuterType().equals(other.getOuterType())){
                    result = false;
                } else {
                    if (Id == null) {
                        if (other.Id != null) {
                            return false;
                        }
                    } else if (!Id.equals(other.Id)) {
                        return false;
                    }
                    // Arrays.equals treats two null arrays as equal and compares elements with
                    // CookieHolder.equals, which looks only at names, so cookies with the same
                    // names but different values still match.
                    if (!Arrays.equals(cookie, other.cookie)) {
                        return false;
                    }
                    if (encData == null) {
                        if (other.encData != null) {
                            return false;
                        }
                    } else if (!encData.equals(other.encData)) {
                        return false;
                    }
                    if (failedCR == null) {
                        if (other.failedCR != null) {
                            return false;
                        }
                    } else if (!failedCR.equals(other.failedCR)) {
                        return false;
                    }
                    if (placement == null) {
                        if (other.placement != null) {
                            return false;
                        }
                    } else if (!placement.equals(other.placement)) {
                        return false;
                    }

                    if (publisher == null) {
                        if (other.publisher != null) {
                            return false;
                        }
                    } else if (!publisher.equals(other.publisher)) {
                        return false;
                    }

                    if (type == null) {
                        if (other.type != null) {
                            return false;
                        }
                    } else if (!type.equals(other.type)) {
                        return false;
                    }

                    if (userAgentInfo == null) {
                        if (other.userAgentInfo != null) {
                            return false;
                        }
                    } else if (!userAgentInfo.equals(other.userAgentInfo)) {
                        return false;
                    }
                    // This last field sets result instead of returning; result is still true on
                    // reaching it, so it ends up false only when zone differs.
                    if (zone == null) {
                        if (other.zone != null) {
                            result = false;
                        }
                    } else if (!zone.equals(other.zone)) {
                        result = false;
                    }
                }
            }
            return result;
        }

        private TrackShowRequest getOuterType() {
            return TrackShowRequest.this;
        }
    }
}
