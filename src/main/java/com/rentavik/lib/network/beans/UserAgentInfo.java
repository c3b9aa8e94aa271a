/*
 * Holds device, platform, network and app details as strings for use as a Request's userAgentInfo,
 * with v, Platform, Build and the app version string given defaults at construction. Values arrive
 * through setters, and equals and hashCode compare the same ten fields that toString prints.
 * Carrier, MCC, MNC and both app version fields stay out of all three. clone gives a shallow copy
 * whose fields can be reassigned without touching the original.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.util.LoggerExt;

import java.text.MessageFormat;

public class UserAgentInfo implements Cloneable{

    /** debug TAG. */
    protected static final String TAG = "UserAgentInfo";
    
    /**
     * Used only by clone, to log the exception it catches.
     */
    protected static final LoggerExt LOG = 
        LoggerExt.getInstance();
    
    /** Version. */
    private String v = "1";
    /** Platform. Android by default. */
    private String Platform = "Android";
    /** Platform version. */
    private String PlatformVersion;
    /** Device. */
    private String Device;
    /** Device family. */
    private String DeviceFamily;
    /** Build. SDK library version by default. */
    private String Build = Constants.SDK_VERSION;
    /** Density. */
    private String Density;
    /** Android Platform specific. Number. Density. */
    private String androidDensityID;
    /** Screen resolution value. */
    private String ScreenResolution;

    /**
     * Carrier, MCC and MNC have getters and setters but are left out of equals, hashCode and
     * toString, so two instances that differ only in these compare equal and hash alike.
     */
    private String Carrier;
    
    private String MCC;
    
    private String MNC;
    
    private String webUserAgent;
    /**
     * @param PlatformVersion the PlatformVersion to set
     */
    public void setPlatformVersion(String PlatformVersion) {
        this.PlatformVersion = PlatformVersion;
    }
    /**
     * @param Device the Device to set
     */
    public void setDevice(String Device) {
        this.Device = Device;
    }
    /**
     * @param DeviceFamily the DeviceFamily to set
     */
    public void setDeviceFamily(String DeviceFamily) {
        this.DeviceFamily = DeviceFamily;
    }
    /**
     * @param Build the Build to set
     */
    public void setBuild(String Build) {
        this.Build = Build;
    }
    /**
     * @param Density the Density to set
     */
    public void setDensity(String Density) {
        this.Density = Density;
    }
    /**
     * @param androidDensityID the androidDensityID to set
     */
    public void setAndroidDensityId(int androidDensityID) {
        // Stores the int as its decimal string, for example 240 becomes "240", so equals and
        // hashCode compare it as text like the other fields.
        this.androidDensityID = Integer.toString(androidDensityID);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // MessageFormat fills {0} to {9} in argument order and writes unset fields as "null";
        // Carrier, MCC, MNC and the two app version fields are not printed.
        return MessageFormat.format("[v={0}, Platform={1}, PlatformVersion={2}" +
            ", Device={3}, DeviceFamily={4}, Build={5}, Density={6}" +
            ", androidDensityID={7}, ScreenResolution={8}, webUserAgent={9}]", 
            this.v, this.Platform, this.PlatformVersion, 
            this.Device, this.DeviceFamily, this.Build, 
            this.Density, this.androidDensityID, this.ScreenResolution, 
            this.webUserAgent);
    }
    /**
     * @return the ScreenResolution
     */
    public String getScreenResolution() {
        return ScreenResolution;
    }
    /**
     * @param ScreenResolution the ScreenResolution to set
     */
    public void setScreenResolution(String ScreenResolution) {
        this.ScreenResolution = ScreenResolution;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field adds 0 to the 31-multiplier chain, so the hash of a freshly built instance
        // depends only on v, Platform and Build, the compared fields that have defaults.
        result = prime * result + ((androidDensityID == null) ? 0 : androidDensityID.hashCode());
        result = prime * result + ((Build == null) ? 0 : Build.hashCode());
        result = prime * result + ((Density == null) ? 0 : Density.hashCode());
        result = prime * result + ((Device == null) ? 0 : Device.hashCode());
        result = prime * result + ((DeviceFamily == null) ? 0 : DeviceFamily.hashCode());
        result = prime * result + ((Platform == null) ? 0 : Platform.hashCode());
        result = prime * result + ((PlatformVersion == null) ? 0 : PlatformVersion.hashCode());
        result = prime * result + ((ScreenResolution == null) ? 0 : ScreenResolution.hashCode());
        result = prime * result + ((v == null) ? 0 : v.hashCode());
        result = prime * result
                + ((webUserAgent == null) ? 0 : webUserAgent.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = true;       
        if (this == object) {
            result = true;
        } else if (object == null) {
            result = false;
        } else if (getClass() != object.getClass()) {
            result = false;
        } else {
            // Reaching here means both objects have exactly the UserAgentInfo class, because
            // getClass is compared rather than instanceof; an instance of a subclass never equals
            // a plain UserAgentInfo.
            UserAgentInfo other = (UserAgentInfo) object;
            if (Build == null) {
                if (other.Build != null) {
                    return false;
                }
            } else if (!Build.equals(other.Build)) {
                return false;
            }
            if (Density == null) {
                if (other.Density != null) {
                    return false;
                }
            } else if (!Density.equals(other.Density)) {
                return false;
            }
            if (androidDensityID == null) {
                if (other.androidDensityID != null) {
                    return false;
                }
            } else if (!androidDensityID.equals(other.androidDensityID)) {
                return false;
            }
            if (Device == null) {
                if (other.Device != null) {
                    return false;
                }
            } else if (!Device.equals(other.Device)) {
                return false;
            }
            if (DeviceFamily == null) {
                if (other.DeviceFamily != null) {
                    return false;
                }
            } else if (!DeviceFamily.equals(other.DeviceFamily)) {
                return false;
            }
            if (Platform == null) {
                if (other.Platform != null) {
                    return false;
                }
            } else if (!Platform.equals(other.Platform)) {
                return false;
            }
            if (PlatformVersion == null) {
                if (other.PlatformVersion != null) {
                    return false;
                }
            } else if (!PlatformVersion.equals(other.PlatformVersion)) {
                return false;
            }
            if (ScreenResolution == null) {
                if (other.ScreenResolution != null) {
                    return false;
                }
            } else if (!ScreenResolution.equals(other.ScreenResolution)) {
                return false;
            }
            if (v == null) {
                if (other.v != null) {
                    return false;
                }
            } else if (!v.equals(other.v)) {
                return false;
            }
            // As with the earlier fields, null matches only null, but this last check sets result
            // instead of returning; result is still true on reaching it.
            if (webUserAgent == null) {
                if (other.webUserAgent != null) {
                    result = false;
                }
            } else if (!webUserAgent.equals(other.webUserAgent)) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public UserAgentInfo clone() {
        // Object.clone copies each field reference, and all reference fields are immutable
        // Strings, so setters on the copy leave the original unchanged. The class implements
        // Cloneable, so Object.clone does not throw here and result holds the copy.
        UserAgentInfo result = null;
        try {
            result = (UserAgentInfo)super.clone();   
        } catch (CloneNotSupportedException e) {
            LOG.logThrowable(TAG, e);
        }        
        return result;
    }
    
    public String getCarrier() {
        return Carrier;
    }
    public void setCarrier(String carrier) {
        Carrier = carrier;
    }
    
    public String getMCC() {
        return MCC;
    }
    public void setMCC(String mCC) {
        MCC = mCC;
    }
    
    public String getMNC() {
        return MNC;
    }
    public void setMNC(String mNC) {
        MNC = mNC;
    }
    
    public String getWebUserAgent() {
        return webUserAgent;
    }
    public void setWebUserAgent(String webUserAgent) {
        this.webUserAgent = webUserAgent;
    }
    /**
     * The version string and the version code are independent fields, so setting one does not
     * update the other, and neither takes part in equals, hashCode or toString.
     */
    public void setApplicationVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    
    public String getApplicationVersion() {
        return appVersion;
    }
    
    public void setApplicationVersionCode(int appVersionInt) {
        this.appVersionInt = appVersionInt;
    }
    
    public int getApplicationVersionCode() {
        return appVersionInt;
    }
    /**
     * Starts as an empty string, while appVersionInt starts at 0 until setApplicationVersionCode
     * is called.
     */
    private String appVersion = "";
    
    private int appVersionInt;
}
