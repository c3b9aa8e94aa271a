/*
 * Posts a currency request as JSON and turns the reply into an instance of the target class,
 * optionally encrypting the body and decrypting the reply. The task is its own callback, so a
 * successful background result lands in mResponse and executeInThisThread can return it on the
 * calling thread. getDataToPost builds the body once and caches it. convertServerResponse strips
 * quotes, optionally decrypts, cuts the text at the first NUL character and then parses the JSON.
 */
package com.rentavik.lib.network.request;

import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.currency.request.RequestWrapper;
import com.rentavik.lib.service.HostsProviderManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

public class CurrencyRequestTask extends RentavikRequestTask implements IRequestCallback {

    private static final String TAG = CurrencyRequestTask.class.getSimpleName();
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private boolean mUseEncryption;
    private Object mRequest;
    private String mSerializedRequest;

    private static final String ENCRYPTION_KEY = "";
    /**
     * Starts at MINUTE_TIMEOUT and is doubled before each return, so successive waits are 120000,
     * 240000, 480000 ms.
     */
    private long mSleepInterval;
    private static final String CURRENCY_REQUEST_TASK = "CurrencyRequestTask";

    // 1 min
    private static final int MINUTE_TIMEOUT = 60000;
    /**
     * Written only by onSuccessInBackground and never cleared on failure, so it keeps null or an
     * earlier result.
     */
    Object mResponse;

    /**
     * Plain variant for an explicit URL with encryption off. No cookie request is passed, so the
     * body comes only from the override of getDataToPost.
     */
    public CurrencyRequestTask(final String targetUrl, final Object currencyRequest, final Class targerClass) {
        super(null, targetUrl, targerClass, CURRENCY_REQUEST_TASK);
        setUpRequestTask(currencyRequest);
    }

    /**
     * Secured variant with a fixed endpoint, encryption on, request cycling off and hosts supplied
     * by the currency provider.
     */
    public CurrencyRequestTask(final Object currencyRequest, final Class targerClass) {
        super(null, UriConstants.CURRENCY_SECURED_POINT, targerClass, CURRENCY_REQUEST_TASK);
        mUseEncryption = true;
        setUpRequestTask(currencyRequest);
        setUseRequestCycle(false);
        setHostProvider(HostsProviderManager.getCurrencyProvider());
    }

    private void setUpRequestTask(final Object currencyRequest) {
        mRequest = currencyRequest;
        setCanBeAborted(false);
        setCallback(this);
        mSleepInterval = MINUTE_TIMEOUT;
    }

    @Override
    protected long getSleepBetweenRequestCycles() {
        mSleepInterval *= 2;
        return mSleepInterval;
    }

    @Override
    protected Object convertServerResponse(final String rawResponse) {
        final Object serverResponce;
        if (rawResponse == null) {
            serverResponce = null;
        } else {
            // Every double quote is removed, with or without encryption. If decryption throws, the
            // error is logged and the quote-stripped text is parsed unchanged.
            String decryptedResult = rawResponse.replaceAll("\"", "");
            if (mUseEncryption) {
                try {
                    decryptedResult = Utils.decrypt(ENCRYPTION_KEY, decryptedResult);
                } catch (Exception e) {
                    LOG.logThrowable(CURRENCY_REQUEST_TASK, e);
                }
            }

            // For example, a 10-character text with NUL at index 7 keeps only its first 7
            // characters before Utils.fromJson.
            final String cutResultJson = removeTrailingZeroBytes(decryptedResult);
            serverResponce = Utils.fromJson(cutResultJson, getTartgetClass());
        }
        return serverResponce;
    }

    private static String removeTrailingZeroBytes(final String resultJSON) {
        final int indexOfZeroByte = resultJSON.indexOf(0);
        final String result;
        if (indexOfZeroByte == -1) {
            result = resultJSON;
        } else {
            result = resultJSON.substring(0, indexOfZeroByte);
        }
        return result;
    }

    @Override
    protected String getDataToPost() {
        // Built only on the first call, after which mRequest is dropped, so setUseEncryption
        // affects the body only if called before the first post. With encryption on, the JSON is
        // encrypted, wrapped in a RequestWrapper and serialized again. Any exception leaves an
        // empty body.
        if (mSerializedRequest == null) {
            try {
                mSerializedRequest = Utils.toJson(mRequest);

                if (mUseEncryption) {
                    mSerializedRequest = Utils.encryp(ENCRYPTION_KEY, mSerializedRequest);
                    final RequestWrapper wrapper = new RequestWrapper(mSerializedRequest);
                    mSerializedRequest = Utils.toJson(wrapper);
                }

            } catch (Exception e) {
                LOG.logThrowable(CURRENCY_REQUEST_TASK, e);
                mSerializedRequest = "";
            }
            mRequest = null;
        }

        return mSerializedRequest;
    }

    /**
     * Executes request in current thread.
     *
     * @return the converted response, or null if the request failed
     */
    public Object executeInThisThread() {
        // Runs the Void overload in RentavikRequestTask on the calling thread; on success it calls
        // this object's onSuccessInBackground, which fills mResponse.
        doInBackground();
        return mResponse;
    }

    @Override
    public void onFailInBackground(final Object result) {
    }

    @Override
    public void onFailUi(final Object result) {
    }

    @Override
    public void onNoConnection() {
    }

    @Override
    public void onSuccessInBackground(final Object result) {
        mResponse = result;
    }

    @Override
    public void onSuccessUi(final Object result) {
    }

    @Override
    public void preExecute() {
    }

    public void setUseEncryption(final boolean useEncryption) {
        mUseEncryption = useEncryption;
    }
}
