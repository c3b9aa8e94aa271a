// README example: PaymentNetworkProvider connected to the payment stand-in (stubs.PaymentServer), its configuration
// sent, an ApplePurchase sent and its ApplePurchaseComplete received (not valid: the stand-in holds no store key), and
// the heartbeats the stand-in saw. Run: mvn -q -B test -Dtest=PaymentExample
package stubs;

import static org.junit.Assert.assertNotNull;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.paymentprocessor.PaymentNetworkProvider;
import com.prirevik.paymentprocessor.messages.ApplePurchase;
import com.prirevik.paymentprocessor.messages.ApplePurchaseComplete;
import com.prirevik.paymentprocessor.messages.HeartBeat;
import com.prirevik.paymentprocessor.messages.UpdateConfigs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PaymentExample {

	@Test
	public void connectPurchaseAndBeat() throws Exception {
		PaymentServer server = new PaymentServer();
		int port = server.start(0);
		PaymentNetworkProvider client = new PaymentNetworkProvider("127.0.0.1", port, Runnable::run, 1000, 200);
		final BlockingQueue<ApplePurchaseComplete> answers = new LinkedBlockingQueue<ApplePurchaseComplete>();
		client.addMessageHandler(ApplePurchaseComplete.class, (connection, message) -> answers.add((ApplePurchaseComplete) message));
		client.sendMessage(new UpdateConfigs());

		ApplePurchase purchase = new ApplePurchase();
		purchase.gameID = "com.prirevik.bob";
		purchase.userID = "player1";
		purchase.productID = "life_ring1";
		purchase.transactionId = "1000000001";
		purchase.receiptData = "receipt";
		System.out.println("purchase sent: " + client.sendMessage(purchase));
		ApplePurchaseComplete answer = answers.poll(5, TimeUnit.SECONDS);
		assertNotNull(answer);
		System.out.println("answer: transaction " + answer.transactionID + ", quantity " + answer.quantity + ", error '" + answer.errorMessage + "'");

		Thread.sleep(700);
		int beats = 0;
		for (GruntMessage message : server.getReceived()) {
			beats += message instanceof HeartBeat ? 1 : 0;
		}
		System.out.println("heartbeats seen by the server: " + beats);
	}
}
