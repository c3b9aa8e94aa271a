package com.rentavik.lib.constants;

class UriConstants$InstanceHolder {

    /**
     * Created when this class is first initialized, which happens on the first getInstance call.
     */
    static final UriConstants INSTANCE = new UriConstants();

    private UriConstants$InstanceHolder() {
    }
}
