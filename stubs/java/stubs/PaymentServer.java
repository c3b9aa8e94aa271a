// Stand-in for the payment processor server that PaymentNetworkProvider connects to (not the maker's server): it
// listens on 127.0.0.1, reads the frames the client sends (an int length and grunt messages of the payment
// MessageFactory, no wrapper), records every message (UpdateConfigs, HeartBeat, ApplePurchase), and answers each
// ApplePurchase on the same connection with an ApplePurchaseComplete for the same user, product and transaction. It
// verifies no receipt: it holds no App Store key, so every purchase is answered not valid (an error message, nothing
// given, quantity 0). stop() also drops the open connections, as a server going down would.
// Run: java stubs.PaymentServer [PORT]
package stubs;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;
import com.prirevik.paymentprocessor.messages.ApplePurchase;
import com.prirevik.paymentprocessor.messages.ApplePurchaseComplete;
import com.prirevik.paymentprocessor.messages.MessageFactory;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class PaymentServer {
	private final List<GruntMessage> received = new ArrayList<GruntMessage>();
	private final List<Socket> connections = new ArrayList<Socket>();
	private ServerSocket server;
	private Thread acceptor;

	/** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
	public int start(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		acceptor = new Thread(this::accept, "PaymentServer " + server.getLocalPort());
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	public void stop() throws IOException, InterruptedException {
		server.close();
		acceptor.join();
		synchronized (connections) {
			for (Socket socket : connections) {
				socket.close();
			}
			connections.clear();
		}
	}

	/** Every message received so far, in order. */
	public List<GruntMessage> getReceived() {
		synchronized (received) {
			return new ArrayList<GruntMessage>(received);
		}
	}

	/** Waits up to timeoutMillis for a message of the type and returns the first one, or null. */
	public <T> T await(Class<T> type, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (received) {
			while (true) {
				for (GruntMessage message : received) {
					if (type.isInstance(message)) {
						return type.cast(message);
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				received.wait(left);
			}
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				synchronized (connections) {
					connections.add(socket);
				}
				Thread connection = new Thread(() -> serve(socket), "PaymentServer connection");
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket socket) {
		try {
			DataInputStream input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			OutputStream output = socket.getOutputStream();
			while (true) {
				byte[] frame = new byte[PackingUtils.unpackInt(input)];
				input.readFully(frame);
				GruntInputStream in = new GruntInputStream(frame);
				while (in.available() > 0) {
					GruntMessage message = MessageFactory.getInstance().readMessage(in);
					if (message == null) {
						break;
					}
					synchronized (received) {
						received.add(message);
						received.notifyAll();
					}
					if (message instanceof ApplePurchase) {
						send(output, answer((ApplePurchase) message));
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			// the client went away or the server stopped
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** No store key is held, so the receipt can't be verified: the purchase is not valid. */
	private static ApplePurchaseComplete answer(ApplePurchase purchase) {
		ApplePurchaseComplete complete = new ApplePurchaseComplete();
		complete.userID = purchase.userID;
		complete.userEmail = purchase.userEmail;
		complete.userName = purchase.userName;
		complete.userLanguage = purchase.userLanguage;
		complete.productID = purchase.productID;
		complete.transactionID = purchase.transactionId;
		complete.alreadyGiven = false;
		complete.errorMessage = "receipt not valid";
		complete.quantity = 0;
		return complete;
	}

	private static void send(OutputStream output, GruntMessage message) throws IOException {
		GruntOutputStream out = new GruntOutputStream();
		message.writeAll(out);
		byte[] data = out.toByteArray();
		PackingUtils.packInt(output, data.length);
		output.write(data);
		output.flush();
	}

	public static void main(String[] args) throws Exception {
		PaymentServer server = new PaymentServer();
		int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Payment server stand-in on 127.0.0.1:" + port);
		new java.util.concurrent.CountDownLatch(1).await();
	}
}
