/*
 * Creates an AdmobAdaptor for each view id. It gives the base factory the AdMob SDK class name
 * "com.google.ads.Ad" and a log tag.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

public class AdmobAdaptorFactory extends AbstractAdaptorFactory {

    // *************** constants *********** //

    private static final String FULL_CLASS_NAME = "com.google.ads.Ad";

    // *************** constructors *****************//

    public AdmobAdaptorFactory() {
        super(FULL_CLASS_NAME, "AdmobAdaptorFactory");
    }

    // ****************** methods *******************************//

    @Override
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        // A new adaptor is created on every call. Nothing is cached or reused between view ids.
        return new AdmobAdaptor(context, viewId);
    }
}
