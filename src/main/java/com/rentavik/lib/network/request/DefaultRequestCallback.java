/*
 * Gives an empty body to every IRequestCallback method, so callers can subclass it and override
 * only the events they care about.
 */
package com.rentavik.lib.network.request;

public class DefaultRequestCallback<T> implements IRequestCallback<T> {

    @Override
    public void onFailUi(final T result) {
    }

    @Override
    public void onSuccessUi(final T resultResponse) {
    }

    @Override
    public void preExecute() {
    }

    @Override
    public void onFailInBackground(final T result) {
    }

    @Override
    public void onSuccessInBackground(final T obj) {
    }

    @Override
    public void onNoConnection() {
    }
}
