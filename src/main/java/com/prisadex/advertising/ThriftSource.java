/*
 * Fetches ads either over HTTP from a server URL or from a local file, decodes the Thrift binary
 * response and stores the ads it holds. retrieveAds starts a thread running a ThriftSourceRunner
 * built with this source. The static fetchFromServer and readFromFile take the source to read its
 * URL, context and wake lock. Both paths end in parseResponse or in a message to the AdManager:
 * code 1 when there is no network, 2 with an error text, and 3 when finished. willShutdown sets a
 * flag that parseResponse checks.
 */
package com.prisadex.advertising;

import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import com.prisadex.analytics.BinaryResponseHandler;
import com.prisadex.thrift.MMAdDownload;
import com.prisadex.thrift.MMSlotZeroResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;

public class ThriftSource implements AdSource {
	/**
	 * setSource replaces this value, and readFromFile treats it as a file path rather than a URL.
	 */
	String sourceUrl = "http://a.medialytics.com/ad";
	/**
	 * Volatile because willShutdown may set it on a different thread from the one running
	 * parseResponse.
	 */
	private volatile boolean shutdownRequested = false;

	Context context;
	
	PowerManager.WakeLock wakeLock;
	
	/**
	 * A single runner is shared, so each retrieveAds call starts another thread on the same
	 * object, and those threads can overlap.
	 */
	private Runnable retrieveTask = new ThriftSourceRunner(this);
	
	public ThriftSource(Context pContext) {
		this.context = pContext;
	}

	
	/**
	 * The result starts with "?" so it can be appended directly to sourceUrl. It is null if the
	 * encoding step throws.
	 */
	static String buildQueryString() {
		
		AdManager mgr = AdManager.getInstance();
		
		String appId = mgr.mService.getApplicationId();
		String appVersion = mgr.mService.getApplicationVersion();

		String uuid = DeviceUtils.formatDeviceId(DeviceUtils.getDeviceId());
		
		DisplayMetrics metrics = new DisplayMetrics();
		DeviceUtils.getDisplay().getMetrics(metrics);

		String screenSize = metrics.widthPixels + "x" + metrics.heightPixels;

		double loc[] = DeviceUtils.getLocation();
		
		String postValues = null;
		
		// The screen size is sent both as AR and SR
		try {
			// Locale.US keeps a point as the decimal separator, so a latitude of 1.5 is sent as
			// "1.500000". A 480x800 screen gives "AR=480x800&SR=480x800".
			postValues = String.format(Locale.US, "?appID=%s&appv=%s&p=2&build=%s&AR=%s&SR=%s&udid=%s&lat=%f&lon=%f&d=%s&v=%s", appId,
					URLEncoder.encode(appVersion, "UTF-8"), 
					"2.2.9",
					screenSize, 
					screenSize, 
					uuid,
					loc[0], loc[1], URLEncoder.encode(
							DeviceBuild.ANDROID_DEVICE, "utf-8"),
							URLEncoder.encode(DeviceBuild.ANDROID_VERSION, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.info("UTF-8 is not a supported encoding on this device: "
					+ e.toString());
		}
		
		return postValues;
	}
	

	final void parseResponse(byte[] response) {
		AdManager mgr = AdManager.getInstance();
		
		TDeserializer tDeserializer = new TDeserializer(
				new TBinaryProtocol.Factory());
		MMSlotZeroResponse mmResponse = new MMSlotZeroResponse();
		try {
			// On a decoding failure, only message 2 is sent and message 3 is not.
			tDeserializer.deserialize(mmResponse, response);
		} catch (TException e) {
			mgr.sendMessage(
					2,
					"Could not process thrift: "
							+ e.toString());
			return;
		}
		
		Logger.debug("Advertisements in response: "	+ mmResponse.getAdDownloadsSize());
		
		Iterator<MMAdDownload> i = mmResponse.getAdDownloadsIterator();

		List<Object> clusters = new ArrayList<Object>();
		AdCollection ads = new AdCollection();
		
		while (i.hasNext()) {
			AdDownloadItem item = AdDownloadItem.fromDownload(i
					.next());

			// After shutdown, the loop keeps draining the iterator but skips downloading and
			// storing.
			if (shutdownRequested) {
				continue;
			}

			// Items already in the store are not downloaded again but are marked as downloaded.
			if (!ads.store.contains(item)) {
				new Logger(item).download();
			} else {
				item.setDownloaded(true);
			}

			ads.store.add(item);
			
			Logger.info("Loaded advertisement: " + item.getName());
		}

		// Saving is skipped after shutdown, but message 3 is still sent.
		if (!shutdownRequested) {
			ads.save();
		}

		mgr.sendMessage(3, null);
		
	}

	// Requests ads from the ad server while holding a partial wake lock
	static void fetchFromServer(ThriftSource source) {
		AdManager mgr = AdManager.getInstance();
		if (!DeviceUtils.isNetworkAvailable()) {
			Logger.debug("No network connection. Cannot complete ad server request...");
			mgr.sendMessage(1, null);
		} else {
			String url = source.sourceUrl.concat(buildQueryString());
			Logger.debug("Ad Server URL: " + url);
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			BinaryResponseHandler handler = new BinaryResponseHandler();
			PowerManager.WakeLock wakeLock = ((PowerManager) source.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "PrisadexUniversalSDK");
			source.wakeLock = wakeLock;
			try {
				// If the permission is missing, the failure is logged and the request proceeds
				// without the lock.
				wakeLock.acquire();
			} catch (SecurityException e) {
				Logger.error("Unable to acquire the partial wake lock..." + e.toString());
			}
			byte[] response;
			try {
				response = client.execute(get, handler);
			} catch (ClientProtocolException e) {
				Logger.error("Error processing ad server response: " + e.toString());
				response = null;
			} catch (IOException e) {
				Logger.error("Error processing ad server response: " + e.toString());
				response = null;
			}
			// A fresh client is built for every call, so its connections are shut down right after
			// use.
			client.getConnectionManager().shutdown();
			// A response of zero or one byte is treated as empty and reported as finished with
			// message 3.
			if (response != null && response.length > 1) {
				source.parseResponse(response);
			} else {
				Logger.info("Empty response returned from the ad server");
				mgr.sendMessage(3, null);
			}
			// The lock is released only if it is held, since acquiring it may have failed.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	// Reads a serialized response from the local file named by the source
	static void readFromFile(ThriftSource source) {
		AdManager mgr = AdManager.getInstance();
		File file = new File(source.sourceUrl);
		if (file.exists()) {
			try {
				FileInputStream stream = new FileInputStream(file);
				// The buffer is sized to the whole file, and the finally block closes the stream
				// even if the read throws.
				byte[] data = new byte[(int) file.length()];
				try {
					stream.read(data);
				} finally {
					stream.close();
				}
				source.parseResponse(data);
			} catch (IOException e) {
				mgr.sendMessage(2, "Error reading source: " + e.toString());
			}
		} else {
			mgr.sendMessage(2, "DataSource does not exist: " + source.sourceUrl);
		}
	}

	/**
	 * Returns the full request URL that fetchFromServer would use.
	 */
	public String getSource() {
		return sourceUrl + buildQueryString();
	}

	public void pauseDownloads() {
	}

	public void resumeDownloads() {
	}

	@Override
	public void retrieveAds() {
		// Returns at once, and the work runs on the new thread.
		new Thread(retrieveTask).start();
		
	}

	@Override
	public void setSource(String sourceUrl) {
		this.sourceUrl = sourceUrl;
		
	}

	@Override
	public void willShutdown() {
		// A request already under way still completes; only parseResponse's downloads and save are
		// skipped.
		this.shutdownRequested = true;
		
	}
}
