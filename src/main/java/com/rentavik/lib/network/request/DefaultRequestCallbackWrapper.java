/*
 * Passes each of the six IRequestCallback events, with its argument unchanged, to the callback
 * given at construction. Subclasses override single events to add behaviour and can call super to
 * keep the forwarding. getOriginalCallback lets callers reach the wrapped instance.
 */
package com.rentavik.lib.network.request;

public abstract class DefaultRequestCallbackWrapper implements IRequestCallback {

    private final IRequestCallback mOriginalCallback;

    /**
     * Not checked for null; with null, every forwarded call throws NullPointerException.
     */
    public DefaultRequestCallbackWrapper(IRequestCallback originalCallback) {
        mOriginalCallback = originalCallback;
    }

    @Override
    public void onFailUi(final Object result) {
        mOriginalCallback.onFailUi(result);
    }

    @Override
    public void onSuccessUi(final Object resultResponse) {
        mOriginalCallback.onSuccessUi(resultResponse);
    }

    @Override
    public void preExecute() {
        mOriginalCallback.preExecute();
    }

    @Override
    public void onFailInBackground(final Object result) {
        mOriginalCallback.onFailInBackground(result);
    }

    @Override
    public void onSuccessInBackground(final Object obj) {
        mOriginalCallback.onSuccessInBackground(obj);
    }

    @Override
    public void onNoConnection() {
        mOriginalCallback.onNoConnection();
    }

    public IRequestCallback getOriginalCallback() {
        return mOriginalCallback;
    }
}
