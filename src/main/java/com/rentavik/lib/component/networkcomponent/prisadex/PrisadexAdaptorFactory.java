package com.rentavik.lib.component.networkcomponent.prisadex;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

/**
 * Creates a PrisadexAdaptor for each request. The class name given to the base is the Prisadex
 * AdManager class.
 */
public class PrisadexAdaptorFactory extends AbstractAdaptorFactory {

    private static final String FULL_CLASS_NAME = "com.prisadex.advertising.AdManager";

    public PrisadexAdaptorFactory() {
        super(FULL_CLASS_NAME, "PrisadexAdaptorFactory");
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, String adapterKey) {
        return new PrisadexAdaptor(context, adapterKey);
    }
}
