/*
 * Creates InmobiAdaptor instances for the base factory, passing the Inmobi SDK banner class name
 * and a factory tag to the superclass constructor.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

/**
 * Factory that provides instances of {@link InmobiAdaptor}
 *
 */
public class InmobiAdaptorFactory extends AbstractAdaptorFactory {

	/**
	 * Fully qualified SDK class name handed to the base factory.
	 */
	private static final String FULL_CLASS_NAME = "com.inmobi.androidsdk.IMAdView";
	
	public InmobiAdaptorFactory() {
		super(FULL_CLASS_NAME, "InmobiAdaptorFactory");
	}

	@Override
	protected IRentavikAdaptor createInstance(Context context, String viewId) {
		return new InmobiAdaptor(context, viewId);
	}

}
