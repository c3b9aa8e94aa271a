package com.rentavik.lib.component.networkcomponent;

/**
 * This is the interface of advertisement life cycle listener, which is used for notifying about third party ad-networks
 * events.
 * 
 *
 */
public interface IThirdPartyLifecycle {

    /**
     * This method is invoked in case of lifecycle success event.
     * 
     * @param sender
     *            object sent by the network
     * @param args
     *            parameters specific for a network
     */
    void success(final Object sender, final Object ... args);

    /**
     * This method is invoked in case of lifecycle failure event.
     * 
     * @param sender
     *            object sent by the network
     * @param args
     *            parameters specific for a network
     */
    void fail(final Object sender, final Object ... args);

    /**
     * This method is invoked in case third party failed to provide any callback on initiation of the request.
     * 
     */
    void requestTimeOut();
}
