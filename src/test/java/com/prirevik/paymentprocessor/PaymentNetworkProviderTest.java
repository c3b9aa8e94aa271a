package com.prirevik.paymentprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prirevik.paymentprocessor.messages.ApplePurchase;
import com.prirevik.paymentprocessor.messages.ApplePurchaseComplete;
import com.prirevik.paymentprocessor.messages.HeartBeat;
import com.prirevik.paymentprocessor.messages.UpdateConfigs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import stubs.PaymentServer;

public class PaymentNetworkProviderTest {

    private PaymentServer server = new PaymentServer();
    private PaymentNetworkProvider client;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void reconnectsAfterServerRestartAndResendsConfigs() throws Exception {
        int port = server.start(0);
        client = new PaymentNetworkProvider("127.0.0.1", port, Runnable::run, 50, 50);
        assertTrue(client.sendMessage(new UpdateConfigs()));
        assertNotNull(server.await(HeartBeat.class, 5000));

        server.stop();
        server = new PaymentServer();
        server.start(port);

        assertNotNull(server.await(UpdateConfigs.class, 5000));
        assertNotNull(server.await(HeartBeat.class, 5000));
    }

    @Test
    public void purchaseIsAnsweredNotValid() throws Exception {
        client = new PaymentNetworkProvider("127.0.0.1", server.start(0), Runnable::run, 50, 1000);
        final BlockingQueue<ApplePurchaseComplete> answers = new LinkedBlockingQueue<>();
        client.addMessageHandler(ApplePurchaseComplete.class, (connection, message) -> answers.add((ApplePurchaseComplete) message));
        ApplePurchase purchase = new ApplePurchase();
        purchase.userID = "player1";
        purchase.productID = "life_ring1";
        purchase.transactionId = "1000000001";
        purchase.receiptData = "unsigned";

        assertTrue(client.sendMessage(purchase));

        ApplePurchaseComplete answer = answers.poll(5, TimeUnit.SECONDS);
        assertEquals("1000000001", answer.transactionID);
        assertEquals("life_ring1", answer.productID);
        assertFalse(answer.errorMessage.isEmpty());
        assertEquals(Integer.valueOf(0), answer.quantity);
    }
}
