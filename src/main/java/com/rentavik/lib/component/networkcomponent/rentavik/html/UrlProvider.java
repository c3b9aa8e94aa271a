package com.rentavik.lib.component.networkcomponent.rentavik.html;

/**
 * Holder of a url that can be changed later.
 *
 */
final class UrlProvider {
    /** Target url. */
    private String mUrl;

    UrlProvider(String url) {
        mUrl = url;
    }

    /**
     * @return Url
     */
    final String getUrl() {
        return mUrl;
    }

    /**
     * Sets url.
     *
     * @param url Actual url.
     */
    final void setUrl(String url) {
        mUrl = url;
    }
}
