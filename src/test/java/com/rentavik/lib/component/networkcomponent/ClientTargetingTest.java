package com.rentavik.lib.component.networkcomponent;

import static org.junit.Assert.assertEquals;

import com.google.ads.AdRequest;
import com.google.ads.AdRequest$Gender;
import com.inmobi.androidsdk.IMAdRequest;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The publisher's targeting, as AdaptorController.beginTransaction hands it to a network's configurator. */
@RunWith(RobolectricTestRunner.class)
public class ClientTargetingTest {

	private static Map<String, Object> params(String key, String value) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(key, value);
		params.put("clientTargetingParams", Map.of("gender", "female", "keyWords", "sports cars", "postalCode", "80331"));
		return params;
	}

	private static <T> T configured(String configurator, T request, Map<String, Object> params) throws Exception {
		Constructor<?> constructor = Class.forName(ClientTargetingTest.class.getPackage().getName() + "." + configurator)
				.getDeclaredConstructor();
		constructor.setAccessible(true);
		AbstractNetworkConfigurator network = (AbstractNetworkConfigurator) constructor.newInstance();
		network.initConfigurator(params);
		network.configure(request);
		return request;
	}

	private static Object sent(Object request, String field) throws Exception {
		Field sent = request.getClass().getDeclaredField(field);
		sent.setAccessible(true);
		return sent.get(request);
	}

	@Test
	public void clientValuesTheNetworkDoesNotGiveReachTheInmobiRequest() throws Exception {
		Map<String, Object> params = params("appId", "im-1");
		params.put("postalCode", "10115");
		Map<?, ?> targeting = (Map<?, ?>) sent(configured("inmobi.InmobiConfigurator", new IMAdRequest(), params), "targeting");
		assertEquals(IMAdRequest.GenderType.FEMALE, targeting.get("gender"));
		assertEquals("sports,cars", targeting.get("keywords"));
		assertEquals("10115", targeting.get("postalCode"));
	}

	@Test
	public void clientGenderAndKeywordsReachTheAdmobRequest() throws Exception {
		AdRequest request = configured("admob.AdmobConfigurator", new AdRequest(), params("pubID", "pub-1"));
		assertEquals(AdRequest$Gender.FEMALE, sent(request, "gender"));
		assertEquals(new HashSet<String>(Arrays.asList("sports", "cars")), sent(request, "keywords"));
	}
}
