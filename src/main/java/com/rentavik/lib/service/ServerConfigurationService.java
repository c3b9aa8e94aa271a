package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.network.request.RequestManager.RequestDataObject;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fetches the server configuration of a publisher (a flat map: primaryhost, pub, zone, cache
 * settings) and hands it to the registered recipients. Constant recipients keep receiving every
 * configuration; the others get the next one only.
 */
public final class ServerConfigurationService {

    private static final String TAG = "ServerConfigurationService";

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final List<IServerConfigurable> RECIPIENTS = new ArrayList<IServerConfigurable>();

    /** Publishers whose configuration was asked for or received in this process. */
    private static final Set<String> REQUESTED = new HashSet<String>();

    private ServerConfigurationService() {
    }

    public static void initService(final Context context, final String pubId) {
        synchronized (REQUESTED) {
            if (!REQUESTED.add(pubId)) {
                return;
            }
        }
        HostsProviderManager.init(context);
        final String uri = UriConstants.CONFIGURATION_URI + "?pub=" + Utils.encodeUrl(pubId);
        RequestManager.makeAdRequest(new RequestDataObject(uri, null, TAG, new ConfigurationCallback(pubId),
                HashMap.class), false);
    }

    public static void addRecipient(final IServerConfigurable recipient) {
        synchronized (RECIPIENTS) {
            if (!RECIPIENTS.contains(recipient)) {
                RECIPIENTS.add(recipient);
            }
        }
    }

    public static void removeRecipient(final IServerConfigurable recipient) {
        synchronized (RECIPIENTS) {
            RECIPIENTS.remove(recipient);
        }
    }

    static void configureRecipients(final Map configuration) {
        final List<IServerConfigurable> recipients;
        synchronized (RECIPIENTS) {
            recipients = new ArrayList<IServerConfigurable>(RECIPIENTS);
        }
        for (final IServerConfigurable recipient : recipients) {
            try {
                recipient.configure(configuration);
            } catch (final RuntimeException e) {
                LOG.logWarning(TAG, "Recipient {0} could not apply the configuration.", recipient);
                LOG.logThrowable(TAG, e);
            }
            if (!recipient.isConstantRecepient()) {
                removeRecipient(recipient);
            }
        }
    }

    /**
     * Applies an answer on the UI thread; a failed request may be asked again.
     */
    static final class ConfigurationCallback extends DefaultRequestCallback<Map> {
        private final String mPubId;

        ConfigurationCallback(final String pubId) {
            mPubId = pubId;
        }

        @Override
        public void onSuccessUi(final Map configuration) {
            LOG.logDebug(TAG, "Configuration for {0}: {1}", mPubId, configuration);
            configureRecipients(configuration);
        }

        @Override
        public void onFailUi(final Map result) {
            forget();
        }

        @Override
        public void onNoConnection() {
            forget();
        }

        private void forget() {
            synchronized (REQUESTED) {
                REQUESTED.remove(mPubId);
            }
        }
    }

    /**
     * Receives the server configuration.
     */
    public interface IServerConfigurable {

        void configure(Map params);

        boolean isConstantRecepient();
    }
}
