package com.rentavik.lib.network.request;

public class DefaultRequestCallback implements IRequestCallback {

    @Override
    public void onFailUi(final Object result) {
    }

    @Override
    public void onSuccessUi(final Object resultResponse) {
    }

    @Override
    public void preExecute() {
    }

    @Override
    public void onFailInBackground(final Object result) {
    }

    @Override
    public void onSuccessInBackground(final Object obj) {
    }

    @Override
    public void onNoConnection() {
    }
}
