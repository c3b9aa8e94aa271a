// Stand-in for the promoter's asset and stats servers (www.assets.example, stats.example:446): a small HTTP server
// on 127.0.0.1 that serves the games list (bob_images.txt) and the images from the files of a folder, always with a
// Content-Length, and records each stats ping (XPromo.ashx?...). Point the promoter at it with the system properties
// promoter.assets.url and promoter.stats.url = http://127.0.0.1:<port>/
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AssetServer {
	private final File folder;
	private final List<String> pings = new CopyOnWriteArrayList<String>();
	private HttpServer server;

	public AssetServer(File folder) {
		this.folder = folder;
	}

	/** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The query of each stats ping received, in order. */
	public List<String> getPings() {
		return pings;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		byte[] body;
		int status = 200;
		if (name.equals("XPromo.ashx")) {
			pings.add(exchange.getRequestURI().getRawQuery());
			System.out.println("AssetServer: ping " + exchange.getRequestURI().getRawQuery());
			body = "OK".getBytes(StandardCharsets.UTF_8);
		} else {
			File file = new File(folder, name);
			if (name.contains("..") || !file.isFile()) {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			} else {
				body = Files.readAllBytes(file.toPath());
			}
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length); // always a Content-Length, never chunked
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** java stubs.AssetServer FOLDER [PORT]: serves FOLDER on 127.0.0.1:PORT (default 8080) until killed. */
	public static void main(String[] args) throws IOException {
		int port = new AssetServer(new File(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("AssetServer on http://127.0.0.1:" + port + "/ serving " + args[0]);
	}
}
