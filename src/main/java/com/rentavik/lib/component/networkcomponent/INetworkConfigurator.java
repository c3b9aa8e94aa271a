package com.rentavik.lib.component.networkcomponent;

import java.util.Map;

/**
 * Applies the server's and client's parameters to a network's ad object.
 */
public interface INetworkConfigurator {

    void configure(Object object);

    void initConfigurator(Map configParams);
}
