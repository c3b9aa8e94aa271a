/*
 * Turns a server response into a list of queue elements, one for each ad entry that can be matched
 * to an adaptor factory. Each entry first gets an absolute expiry time. It then becomes either a
 * third-party element, whose factory class comes from its parameters or network name, or a
 * Rentavik element for a recognised creative type. Thread-local values hold the view id, a log tag
 * and the last third-party network name, so calls on different threads keep separate log context;
 * getComponents sets the tag before anything logs with it.
 */
package com.rentavik.lib.component;

import android.content.Context;
import android.util.Log;

import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public final class ComponentFactory {

	private static final LoggerExt LOG = LoggerExt.getInstance();

	private static final ThreadLocal CURRENT_NETWORK_NAME = new ThreadLocal();

	private static final ThreadLocal RENTAVIK_VIEW_ID = new ThreadLocal();

	private static final ThreadLocal LOG_TAG = new ThreadLocal();

	private static final String RENTAVIK_TEXT = "RENTAVIK_TEXT";
	private static final String RENTAVIK_IMAGE = "RENTAVIK_IMAGE";
	private static final String RENTAVIK_SCRIPT = "RENTAVIK_SCRIPT";
	private static final String RENTAVIK_VIDEO = "RENTAVIK_VIDEO";

	private static final String FACTORY_CLASS = "factoryClass";

	private static final String RENTAVIK_ADAPTOR_FACTORY = "com.rentavik.lib.component.networkcomponent.rentavik.RentavikAdaptorFactory";
	
	private ComponentFactory() {
	}

	public static Collection getComponents(Context context, String rentavikViewUid,
			ResponseBean data, RequestData request) {
		setLogTag(rentavikViewUid);
		return getSpecificComponents(context, rentavikViewUid, data, request);
	}

	private static Collection getSpecificComponents(Context context,
			String rentavikId, ResponseBean data, RequestData request) {
		Collection queues = new ArrayList();
		ResponseData[] ads = data.getData();

		// A null or empty ad array gives an empty list, not null.
		if (ads == null || ads.length <= 0) {
			LOG.logInfo((String) LOG_TAG.get(), "No Ads available...");
		} else {
			for (ResponseData curAdData : ads) {
				// preprocess data and also outside handling of this data will be
				// incorrect
				setExpirationTime(curAdData);

				ComponentQueueElement componentQueueElement;
				if (Utils.isThirdPartySDK(curAdData)) {
					componentQueueElement = createThirdPartyQueueElement(rentavikId, curAdData.getParms());
				} else {
					componentQueueElement = createRentavikQueueElement(rentavikId, curAdData);
				}

				// An unrecognised Rentavik creative gives null and is skipped. The logged name is
				// whatever third-party network was last stored on this thread.
				if (componentQueueElement != null) {
					// Each element keeps its own creative plus the full response and request it
					// came from.
					componentQueueElement.setCreativeData(curAdData);
					componentQueueElement.setFullResponse(data);
					componentQueueElement.setFullRequest(request);
					queues.add(componentQueueElement);
				} else {
					LOG.logError((String) LOG_TAG.get(), "{0} is an unsupported network!", CURRENT_NETWORK_NAME.get());
				}
			}
		}
		return queues;
	}

	private static void setExpirationTime(ResponseData curAdData) {
		Integer responseExpires = curAdData.getExpires();
		// The relative expiry in minutes becomes an absolute time only when none is set yet, so
		// processing the same entry again does not push it later; for example, 5 minutes gives now
		// plus 300000 ms.
		if (responseExpires != null && curAdData.getExpiresAfter() == null) {
			curAdData.setExpiresAfter(minutesToMillisec(responseExpires) + System.currentTimeMillis());
		}

		// lets log expires at date only if debug enabled to avoid calling new Date()
		if (curAdData.getExpiresAfter() != null && LoggerExt.getLogLevel() == Log.DEBUG) {
			LOG.logDebug((String) LOG_TAG.get(), "Ad expires at {0} {1}",
							new Date(curAdData.getExpiresAfter()), curAdData);
		}
	}

	private static long minutesToMillisec(Integer responseExpires) {
		// Multiplying by 60L makes the arithmetic long, so large minute counts do not overflow
		// int.
		return responseExpires * 60L * 1000L;
	}

	/**
	 * Creates a new ComponentQueueElement for given ad respond.
	 * 
	 */
	private static ComponentQueueElement createRentavikQueueElement(String rentavikId, ResponseData curAdData) {
		String componentName = null;
		RentavikComponentQueueElement componentQueueElement = null;

		// The checks run in this order and the first match wins, so an entry that passes both the
		// text and banner checks becomes RENTAVIK_TEXT.
		if (Utils.isSimpleText(curAdData) || Utils.isTextImage(curAdData)) {
			componentName = RENTAVIK_TEXT;
		} else if (Utils.isBanner(curAdData)) {
			componentName = RENTAVIK_IMAGE;
		} else if (Utils.isScript(curAdData)) {
			componentName = RENTAVIK_SCRIPT;
		} else if (Utils.isVideo(curAdData)) {
			componentName = RENTAVIK_VIDEO;
		}

		if (componentName != null) {
			componentQueueElement = new RentavikComponentQueueElement(
					rentavikId, componentName, RENTAVIK_ADAPTOR_FACTORY);
			// All four creative types share the same factory class and factory id; only the
			// component name differs.
			componentQueueElement.setFactoryId("rentavik");
		} else {
			LOG.logInfo((String) LOG_TAG.get(), "Unsupported Rentavik ad.");
		}

		return componentQueueElement;
	}

	private static ComponentQueueElement createThirdPartyQueueElement(String rentavikId, String parms) {
        // parms object is already initialized here
        String networkName = Utils.get3rdPartySdkName(parms);

        // store current network name in specific ThreadLocal for future logs
        CURRENT_NETWORK_NAME.set(networkName);

        String factoryClass = null;
        // This is a plain substring test: if the raw parameters mention factoryClass anywhere,
        // they are parsed as JSON and that entry names the factory; otherwise the class name is
        // derived from the network name.
        if (parms.indexOf(FACTORY_CLASS) != -1) {
            Map initParams = Utils.fromJson(Utils.get3rdPartySdkParams(parms));
            factoryClass = (String) initParams.get(FACTORY_CLASS);
        } else {
            factoryClass = Utils.extractFactoryClassName(networkName);
        }

        // Third-party elements are never null here, so only Rentavik creatives can be skipped by
        // the caller.
        return new ComponentQueueElement(rentavikId, networkName, factoryClass);
    }
    

	private static void setLogTag(String rentavikViewId) {
		RENTAVIK_VIEW_ID.set(rentavikViewId);
		LOG_TAG.set(MessageFormat.format("ComponentFactory for {0}", rentavikViewId));
	}
}
