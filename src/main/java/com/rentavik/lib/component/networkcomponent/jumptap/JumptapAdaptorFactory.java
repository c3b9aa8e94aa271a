/*
 * Registers the Jumptap adaptor with the factory base under the SDK class name
 * com.jumptap.adtag.JtAdView and a tag, and builds a new JumptapAdaptor for each context and view
 * id.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

public class JumptapAdaptorFactory extends AbstractAdaptorFactory {

    private static final String FULL_CLASS_NAME = "com.jumptap.adtag.JtAdView";

    public JumptapAdaptorFactory() {
        super(FULL_CLASS_NAME, "JumptapAdaptorFactory");
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        return new JumptapAdaptor(context, viewId);
    }

}
