/*
 * Provides Millennial adaptors to AbstractAdaptorFactory. The constructor passes the MMAdView
 * class name and a logging name, and createInstance builds one MillennialAdaptor for each context
 * and view id.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

/**
 * The factory that creates new instances of the Millennial Ads network adapter.
 */
public class MillennialAdaptorFactory extends AbstractAdaptorFactory {
    /**
     * Fully qualified MMAdView class name handed to the base factory.
     */
    private static final String FULL_CLASS_NAME = "com.millennialmedia.android.MMAdView";

    /**
     * Default constructor.
     */
    public MillennialAdaptorFactory() {
        super(FULL_CLASS_NAME, "MillennialAdaptorFactory");
    }

    @Override
    protected IRentavikAdaptor createInstance(final Context pContext, final String pViewId) {
        return new MillennialAdaptor(pContext, pViewId);
    }
}
