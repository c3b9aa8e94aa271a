// Stand-in for the Rentavik ad server (the hosts of connect.singleAdHost* in assets/rentavik.properties): a plain
// HTTP server on this machine, not the real service. It answers the ad request with the creatives it holds (image
// banner, text, html, video, interstitial, as a test or run adds them) in the JSON of ResponseBean, answers show and
// click tracking, the server list, the configuration, the currency calls and download tracking, serves the images,
// videos and landing pages its creatives name, and records every request it is sent. The library reaches hosts on
// port 80 only (new HttpHost(host)); point it here with the system properties rentavik.connect.singleAdHost,
// rentavik.connect.singleAdHost1..3, rentavik.connect.iconHost and rentavik.currency.host* = 127.0.0.1.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class AdServer {

	/** One request received. */
	public static final class Hit {
		public final String method;
		public final String path;
		public final String query;
		public final String body;
		/** System.nanoTime() at arrival. */
		public final long time = System.nanoTime();

		Hit(String method, String path, String query, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		/** The "data" object of a posted JSON body. */
		public JsonObject data() {
			return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
		}

		@Override
		public String toString() {
			return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
		}
	}

	private final Gson gson = new Gson();
	private final List<Hit> hits = new CopyOnWriteArrayList<Hit>();
	private final List<Map<String, Object>> creatives = new CopyOnWriteArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> cookies = new CopyOnWriteArrayList<Map<String, Object>>();
	private final Map<String, String> configuration = new LinkedHashMap<String, String>();
	private final String signatureKey;
	private volatile boolean down;
	private volatile int padding;
	private int nextCrid = 1;
	private HttpServer server;
	private String base;

	/** @param signatureKey the key of the download tracking token (HmacSHA1) */
	public AdServer(String signatureKey) {
		this.signatureKey = signatureKey;
	}

	/** Starts on host:port (port 0 = any free port) and returns the port. */
	public int start(String host, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", this::handle);
		server.start();
		base = "http://" + host + ":" + server.getAddress().getPort();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Adds a creative of KIND (image, text, html, video, interstitial) to the ad answer; a test may change its fields. */
	public synchronized Map<String, Object> addCreative(String kind) {
		int crid = nextCrid++;
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("crid", crid);
		c.put("name", "rentavik");
		c.put("textAdType", 0);
		c.put("destType", 1);
		c.put("iTrkData", "show-" + crid);
		c.put("clkData", "click-" + crid);
		c.put("cbi", new String[] {base + "/pixel/show/" + crid});
		c.put("cbca", new String[] {base + "/pixel/click/" + crid});
		c.put("expires", 30);
		Map<String, Object> size = new HashMap<String, Object>();
		size.put("width", 320);
		size.put("height", 50);
		c.put("adType", size);
		if (kind.equals("image") || kind.equals("interstitial")) {
			c.put("dataType", 0x40);
			c.put("imageUrl", base + "/img/" + crid + ".png");
			if (kind.equals("interstitial")) {
				c.put("isInterstital", 1);
				c.put("interstitialShowtime", 15);
			}
		} else if (kind.equals("text")) {
			c.put("dataType", 0x04);
			c.put("textAdType", 3);
			c.put("adText", "Rentavik text ad " + crid);
			c.put("imageUrl", base + "/img/icon-" + crid + ".png");
		} else if (kind.equals("html")) {
			c.put("dataType", 0x01);
			c.put("data", "<div id=\"ad\"><a href=\"" + base + "/landing/" + crid + "\">Rentavik html ad " + crid + "</a></div>");
		} else if (kind.equals("video")) {
			c.put("dataType", 0x80);
			c.put("videoUrl", base + "/video/" + crid + ".mp4");
			c.put("skipButtonActivationTime", 5);
			c.put("cbm", new String[] {base + "/video/mid/" + crid});
			c.put("cbe", new String[] {base + "/video/end/" + crid});
		} else {
			throw new IllegalArgumentException("unknown creative kind " + kind);
		}
		creatives.add(c);
		return c;
	}

	public void clearCreatives() {
		creatives.clear();
	}

	/** Hands out a cookie with every ad answer. */
	public void addCookie(String name, String value, int maxAgeSeconds) {
		Map<String, Object> cookie = new LinkedHashMap<String, Object>();
		cookie.put("name", name);
		cookie.put("value", value);
		cookie.put("maxage", maxAgeSeconds);
		cookies.add(cookie);
	}

	/** Configuration answered to /configuration (primaryhost, pub, zone, imgcachettl, ...). */
	public Map<String, String> getConfiguration() {
		return configuration;
	}

	/** While down, every request is recorded and answered 503. */
	public void setDown(boolean down) {
		this.down = down;
	}

	/** Blank bytes added to the ad answer, to make it larger. */
	public void setPadding(int bytes) {
		this.padding = bytes;
	}

	public String getBase() {
		return base;
	}

	public List<Hit> getHits() {
		return hits;
	}

	/** The requests whose path starts with PREFIX, in order. */
	public List<Hit> hits(String prefix) {
		List<Hit> result = new ArrayList<Hit>();
		for (Hit hit : hits) {
			if (hit.path.startsWith(prefix)) {
				result.add(hit);
			}
		}
		return result;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		hits.add(new Hit(exchange.getRequestMethod(), path, query, body));
		System.out.println("AdServer: " + exchange.getRequestMethod() + " " + path + " " + body);
		int status = 200;
		String type = "text/json; charset=utf-8";
		byte[] answer;
		if (down) {
			status = 503;
			answer = "down".getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/ad")) {
			answer = adAnswer().getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/track/show")) {
			answer = "true".getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/track/click")) {
			answer = clickAnswer(body).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/serverList") || path.equals("/currency/serverList")) {
			answer = gson.toJson(new String[] {exchange.getLocalAddress().getAddress().getHostAddress()}).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/configuration")) {
			answer = gson.toJson(configuration).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/scripts/ConfirmDownload.aspx")) {
			answer = downloadAnswer(form(body)).getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/currency/")) {
			// Currency requests come as an encrypted envelope; an empty one can not be read.
			status = body.isEmpty() ? 400 : 501;
			answer = (body.isEmpty() ? "empty request" : "encrypted currency requests are not read").getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/img/") || path.startsWith("/icons/")) {
			type = "image/png";
			answer = !path.startsWith("/img/") || path.startsWith("/img/icon-") ? png(40, 40, Color.ORANGE) : png(320, 50, new Color(0x2E7D32));
		} else if (path.startsWith("/video/") && path.endsWith(".mp4")) {
			type = "video/mp4";
			answer = new byte[2048];
		} else if (path.startsWith("/landing/")) {
			type = "text/html";
			answer = ("<html><body>Landing page " + path.substring(9) + "</body></html>").getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/pixel/") || path.startsWith("/video/")) {
			answer = new byte[0];
		} else {
			status = 404;
			answer = "not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length); // always a Content-Length
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private String adAnswer() {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("data", creatives);
		answer.put("cookie", cookies);
		answer.put("width", 320);
		answer.put("height", 50);
		StringBuilder json = new StringBuilder(gson.toJson(answer));
		for (int i = 0; i < padding; i++) {
			json.append(' ');
		}
		return json.toString();
	}

	private String clickAnswer(String body) {
		JsonElement encData = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("encData");
		String crid = encData == null ? "" : encData.getAsString().replace("click-", "");
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("Id", JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("Id").getAsString());
		result.put("type", "tc");
		result.put("cookie", cookies);
		result.put("location", base + "/landing/" + crid);
		result.put("message", "OK");
		return gson.toJson(result);
	}

	/** Accepts a download whose token is the HmacSHA1 of bundleId + version + distribution. */
	private String downloadAnswer(Map<String, String> form) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(signatureKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			byte[] digest = mac.doFinal((form.get("bundleId") + form.get("version") + form.get("distribution")).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString().equalsIgnoreCase(form.get("token")) ? "OK" : "DNL_ERR_SIGNATURE";
		} catch (Exception e) {
			return "DNL_ERR_DB";
		}
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static byte[] png(int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * java stubs.AdServer [PORT [KIND...]]: serves on 127.0.0.1:PORT (default 80) with one creative of each KIND
	 * (image, text, html, video, interstitial; default image) until killed. The download token key is the system
	 * property adserver.signatureKey.
	 */
	public static void main(String[] args) throws IOException {
		AdServer server = new AdServer(System.getProperty("adserver.signatureKey", ""));
		int port = server.start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 80);
		List<String> kinds = args.length > 1 ? Arrays.asList(args).subList(1, args.length) : Arrays.asList("image");
		for (String kind : kinds) {
			server.addCreative(kind);
		}
		System.out.println("AdServer on http://127.0.0.1:" + port + "/ answering " + kinds);
	}
}
