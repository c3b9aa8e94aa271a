package com.rentavik.lib.network.request;

/**
 * Receives the outcome of a request: the background calls run on the worker thread, the Ui calls
 * on the main thread after them.
 *
 * @param <T> type the response is converted to
 */
public interface IRequestCallback<T> {

    void preExecute();

    void onSuccessInBackground(T result);

    void onFailInBackground(T result);

    void onSuccessUi(T result);

    void onFailUi(T result);

    void onNoConnection();
}
