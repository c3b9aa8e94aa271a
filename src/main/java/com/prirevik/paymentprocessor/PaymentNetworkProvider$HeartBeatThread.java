package com.prirevik.paymentprocessor;

import com.prirevik.paymentprocessor.messages.HeartBeat;

/**
 * Loops forever. While disconnected, it tries to reconnect every RECONNECT_POLLING_DELAY ms. While
 * connected, it sends a HeartBeat every HEATBEAT_DELAY ms, and a failed beat drops the connection
 * so the next pass reconnects.
 */
class PaymentNetworkProvider$HeartBeatThread implements Runnable {

    final PaymentNetworkProvider paymentNetworkProvider;

    PaymentNetworkProvider$HeartBeatThread(PaymentNetworkProvider paymentNetworkProvider) {
        this.paymentNetworkProvider = paymentNetworkProvider;
    }

    @Override
    public void run() {
        while(true) {
            try {
                long nextRun;
                if(paymentNetworkProvider.connection == null) {
                    nextRun = paymentNetworkProvider.RECONNECT_POLLING_DELAY;

                    paymentNetworkProvider.connectToServer();
                } else {
                    nextRun = paymentNetworkProvider.HEATBEAT_DELAY;

                    HeartBeat beat = new HeartBeat();
                    if(!paymentNetworkProvider.sendMessage(beat)) {
                        // Shutdown the connection so we get reconnected
                        paymentNetworkProvider.shutdown();
                    }
                }

                try {
                    Thread.sleep(nextRun);
                } catch(InterruptedException ex) {
                    // An interrupt only drops the connection; the loop keeps running.
                    PaymentNetworkProvider.LOG.info("Heatbeat theread interupted, there must be a problem with the connection");
                    paymentNetworkProvider.shutdown();
                }
            } catch(Exception ex) {
                // Catching everything keeps the thread alive after an unexpected error.
                PaymentNetworkProvider.LOG.warn("Exception Payment Processor Heatbeat Thread", ex);
            }
        }
    }
}
