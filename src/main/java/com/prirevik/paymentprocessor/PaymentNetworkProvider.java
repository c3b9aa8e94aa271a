/*
 * Keeps one connection to a payment server alive and routes messages over it. The constructor
 * connects at once. It then starts a daemon thread that loops forever: it retries connectToServer
 * when connection is null, and otherwise sends a HeartBeat and drops the connection if that send
 * fails. Handlers from addMessageHandler are kept in a map and attached again on each connect. The
 * last UpdateConfigs passed to sendMessage is sent again after each connect, so callers need not
 * repeat either after an outage. The shared state is the connection field: null means
 * disconnected.
 */
package com.prirevik.paymentprocessor;

import com.prirevik.common.logging.LogSource;
import com.prirevik.grunt.translate.GruntBuilder;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntException;
import com.prirevik.grunt.translate.GruntListener;
import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.paymentprocessor.messages.HeartBeat;
import com.prirevik.paymentprocessor.messages.MessageFactory;
import com.prirevik.paymentprocessor.messages.UpdateConfigs;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.apache.commons.logging.Log;

public class PaymentNetworkProvider {
    
    static final Log LOG = LogSource.getLog();
    
    /**
     * Last UpdateConfigs passed to sendMessage, kept so connectToServer can send it to each new
     * connection; null until one is sent.
     */
    private UpdateConfigs configs;

    /**
     * Null when disconnected; volatile so replacements made by the heartbeat thread are seen by
     * threads calling sendMessage, and the other way round.
     */
    volatile GruntConnection connection = null;
    /**
     * Keyed by message class, so a second registration for the same class replaces the first;
     * concurrent because the heartbeat thread iterates it on reconnect while callers may add.
     */
    private final Map<Class, GruntListener> messageHandlers = new ConcurrentHashMap<>();
    private final String paymentHost;
    private final int paymentPort;
    private final Executor paymentExecutor;
    
    /**
     * Both delays are passed to Thread.sleep, so they are milliseconds: this one after a
     * heartbeat, RECONNECT_POLLING_DELAY after a reconnect attempt.
     */
    final int HEATBEAT_DELAY;
    final int RECONNECT_POLLING_DELAY;
    
    private final Thread connectionThread;
    
    public PaymentNetworkProvider(@NonNull String paymentHost, int paymentPort, @NonNull Executor paymentExecutor, int reconnectPollingDelay, int heartbeatDelay) {
        this.paymentHost = paymentHost;
        this.paymentPort = paymentPort;
        this.paymentExecutor = paymentExecutor;
        HEATBEAT_DELAY = heartbeatDelay;
        RECONNECT_POLLING_DELAY = reconnectPollingDelay;
        
        // Connecting before the thread starts lets the first loop pass find a live connection; a
        // failure here is only logged and left for the thread to retry.
        connectToServer();
        
        connectionThread = new Thread(new HeartBeatThread(this), "Payment Processor HeartBeat Thread");
        // The thread never exits its loop, so it must be a daemon or it would keep the JVM
        // running.
        connectionThread.setDaemon(true);
        connectionThread.start();
    }
    
    /**
     * The handler is stored first so it survives reconnects. Attaching it to the live connection
     * fails when disconnected; that failure is logged, and connectToServer attaches it later.
     */
    public void addMessageHandler(@NonNull Class c, @NonNull GruntListener listener) {
        messageHandlers.put(c, listener);
        
        try {
            getConnection().setListener(c, listener);
        } catch (GruntException ex) {
            // Ignore error, the handler is registered again on reconnect
            LOG.info("Failed to register message handler at this time for " + c, ex);
        }
    }
    
    /**
     * Returns true only if the current connection accepted the message. An UpdateConfigs is
     * remembered even when its send fails, so it still goes out on the next connect.
     */
    public boolean sendMessage(@NonNull GruntMessage message) {
        if(message instanceof UpdateConfigs) {
            this.configs = (UpdateConfigs) message;
        }
        try {
            getConnection().send(message);
            return true;
        } catch (GruntException gruntException) {
            LOG.info("Unable to send message at this time", gruntException);
        }

        return false;
    }
    
    /**
     * Does nothing when already disconnected.
     */
    public void shutdown() {
        if(connection != null) {
            connection.close();
            connection = null;
        }
    }
    
    /**
     * The order is: drop the old connection, open a new one, attach every stored handler, then
     * resend the saved configs. If open fails, the new connection is shut down so the field goes
     * back to null. Any GruntException is logged, not thrown.
     */
    final void connectToServer() {
        shutdown();
        try {
            connection = new GruntBuilder(MessageFactory.getInstance()).setAddress(paymentHost).setPort(paymentPort).setExecutor(paymentExecutor).setSendTimeout(60000).buildConnection();
            try {
                connection.open();
            } catch(GruntException openEx) {
                shutdown();
                throw openEx;
            }
            
            for(Map.Entry<Class, GruntListener> entry : messageHandlers.entrySet()) {
                connection.setListener(entry.getKey(), entry.getValue());
            }
            
            if(configs != null) {
                connection.send(configs);
            }
            
            LOG.info("Connected to payment processor server");
            
        } catch(GruntException ex) {
            LOG.warn("Failed to connect to payment processor server", ex);
        }
    }
    
    /**
     * Turns the null state into a GruntException so sendMessage and addMessageHandler handle
     * disconnection and send failure in one catch.
     */
    private GruntConnection getConnection() throws GruntException {
        if(connection == null) {
            throw new GruntException("Not Connected");
        }
        return connection;
    }

    /**
     * Body of the heartbeat thread. Any exception in one pass is logged and the loop goes on.
     */
    static class HeartBeatThread implements Runnable {

        final PaymentNetworkProvider paymentNetworkProvider;

        HeartBeatThread(PaymentNetworkProvider paymentNetworkProvider) {
            this.paymentNetworkProvider = paymentNetworkProvider;
        }

        @Override
        public void run() {
            while(true) {
                try {
                    long nextRun;
                    // Example: with a reconnect delay of 5000 and a heartbeat delay of 30000, a
                    // dead link is retried every 5 s and a live one is pinged every 30 s.
                    if(paymentNetworkProvider.connection == null) {
                        nextRun = paymentNetworkProvider.RECONNECT_POLLING_DELAY;

                        paymentNetworkProvider.connectToServer();
                    } else {
                        nextRun = paymentNetworkProvider.HEATBEAT_DELAY;

                        HeartBeat beat = new HeartBeat();
                        // A failed heartbeat clears the connection, so the next pass takes the
                        // reconnect branch.
                        if(!paymentNetworkProvider.sendMessage(beat)) {
                            // Shutdown the connection so we get reconnected
                            paymentNetworkProvider.shutdown();
                        }
                    }

                    try {
                        // An interrupt ends only this sleep. The connection is shut down and the
                        // loop goes on, reconnecting on the next pass.
                        Thread.sleep(nextRun);
                    } catch(InterruptedException ex) {
                        PaymentNetworkProvider.LOG.info("Heatbeat theread interupted, there must be a problem with the connection");
                        paymentNetworkProvider.shutdown();
                    }
                } catch(Exception ex) {
                    PaymentNetworkProvider.LOG.warn("Exception Payment Processor Heatbeat Thread", ex);
                }
            }
        }
    }
}
