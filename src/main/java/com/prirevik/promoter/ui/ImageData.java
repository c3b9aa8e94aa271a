package com.prirevik.promoter.ui;

/**
 * One game of the promoter's list: its image, the app to start when installed, its store page and its tagline.
 * Fields not given in the list stay empty.
 */
public class ImageData {
    private String imageURL = "";
    private String appPackage = "";
    private String mainActivity = "";
    private String googlePlayURL = "";
    private String tagline = "";

    public String getImageURL() {
        return this.imageURL;
    }

    public void setImageURL( String imageURL ) {
        this.imageURL = imageURL;
    }

    public String getAppPackage() {
        return this.appPackage;
    }

    public void setAppPackage( String appPackage ) {
        this.appPackage = appPackage;
    }

    public String getMainActivity() {
        return this.mainActivity;
    }

    public void setMainActivity( String mainActivity ) {
        this.mainActivity = mainActivity;
    }

    public String getGooglePlayURL() {
        return this.googlePlayURL;
    }

    public void setGooglePlayURL( String googlePlayURL ) {
        this.googlePlayURL = googlePlayURL;
    }

    public String getTagline() {
        return this.tagline;
    }

    public void setTagline( String tagline ) {
        this.tagline = tagline;
    }
}
