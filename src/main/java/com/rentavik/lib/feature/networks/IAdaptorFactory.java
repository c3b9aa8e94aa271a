package com.rentavik.lib.feature.networks;

import com.rentavik.lib.component.IRentavikAdaptor;

import java.util.Map;

/**
 * Interface to describe abstract factory of rentavik adaptors.
 *
 */
public interface IAdaptorFactory {

    /**
     * Initializes all required data for adaptor factory.
     *
     * @param extras Basic parameters required for factory.
     */
    void initialize(Map extras);

    /**
     * Creates an instance of adaptor.
     *
     * @param adContent Map that contains all required data for providing adaptor instance.
     * @return Created adaptor instance
     */
    IRentavikAdaptor createAdaptor(Map adContent);

    /**
     * Destroy all allocated resources of instance.
     */
    void destroy();
}
