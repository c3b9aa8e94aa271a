/*
 * Creates a Rentavik adaptor from a property map: "adaptorName" selects one of four adaptor
 * classes, each built with the "context" and "viewId" values. A missing or unknown name gives
 * null, and createInstance also returns null, so createAdaptor is the only path that builds
 * anything.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.component.networkcomponent.rentavik.html.RentavikScriptAdaptor;
import com.rentavik.lib.component.networkcomponent.rentavik.video.RentavikVideoAdaptor;

import java.util.Map;

/**
 * Builds Rentavik adaptors, picking the class from the "adaptorName" property.
 */
public class RentavikAdaptorFactory extends AbstractAdaptorFactory {
		
	private static final String FULL_CLASS_NAME = "com.rentavik.lib.component.networkcomponent.rentavik.RentavikAdaptorFactory";
	private static final String ADAPTOR_NAME = "adaptorName";
    
	public RentavikAdaptorFactory (){
		super(FULL_CLASS_NAME, "RentavikAdaptorFactory");
	}
	
	@Override
	public IRentavikAdaptor createAdaptor(Map properties) {
		// Names are matched exactly and case-sensitively, e.g. "RENTAVIK_TEXT" gives a
		// RentavikTextAdaptor but "rentavik_text" gives null.
		String fullName = (String) properties.get(ADAPTOR_NAME);
		Object viewName = properties.get("viewId");
		Object context = properties.get("context");
		IRentavikAdaptor adaptor = null;
		
		if (fullName != null) {
			if (fullName.equals("RENTAVIK_IMAGE")){
				// Context and view id are cast unchecked; a value of the wrong type fails with
				// ClassCastException.
				adaptor = new RentavikImageAdaptor((Context) context, (String)  viewName);
			} else if (fullName.equals("RENTAVIK_TEXT")){
				adaptor = new RentavikTextAdaptor((Context) context, (String)  viewName);
			} else if (fullName.equals("RENTAVIK_SCRIPT")){
				adaptor = new RentavikScriptAdaptor((Context) context, (String)  viewName);
			} else if (fullName.equals("RENTAVIK_VIDEO")){
				adaptor = new RentavikVideoAdaptor((Context) context, (String)  viewName);
			}
		}
		
		return adaptor;
	}
	
	protected IRentavikAdaptor createInstance(Context context, String viewName) {
		return null;
	}
       
}
