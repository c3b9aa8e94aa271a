/*
 * Works as a launch screen that, once the app has been opened often enough, shows a grid of
 * promoted apps before or instead of starting the default app named by DEFAULT_PACKAGE and
 * DEFAULT_ACTIVITY. onCreate counts launches, registers the inner receiver and asks the
 * AssetDownloader service for the config file. The service's progress and failure broadcasts reach
 * AssetDownloadReciever, which routes them by full URL to the listeners kept in downloadListeners.
 * The parsed config fills images, and checkImages then either shows the grid or starts the default
 * app and downloads the images for a later launch. Every click or back press sends a stats
 * request, and the activity finishes when that request ends.
 */
package com.prirevik.promoter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.prirevik.promoter.network.AssetDownloader;
import com.prirevik.promoter.network.LineListener;
import com.prirevik.promoter.network.NetworkState;
import com.prirevik.promoter.network.WebDownloadListener;
import com.prirevik.promoter.pref.PreferenceKey;
import com.prirevik.promoter.pref.PreferenceManager;
import com.prirevik.promoter.ui.ImageAdapter;
import com.prirevik.promoter.ui.ImageData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class PromoteActivity extends Activity
{

	/**
	 * url to the config file. There should be a file here called
	 * config_filename and it should be valid.
	 */
	private final static String CONFIG_URL = "https://www.assets.example/";
	// file should be a tab delimited un escaped txt file. the first line
	// is skipped
	private final static String CONFIG_FILE = "bob_images.txt";
	// how many boots (times app was launched) before promoter activity starts
	// to show
	private final static int BOOTS_DELAY = 3;
	/**
	 * Package of the app started by startApp, and the value put in for "<cur_game>" in store URLs
	 * and in the game field of stats requests.
	 */
	private final static String DEFAULT_PACKAGE = "com.prirevik.bob";
	private final static String DEFAULT_ACTIVITY = ".GameActivity";

	static final Logger LOGGER = Logger.getLogger(PromoteActivity.class
			.getName());

	/**
	 * Maps each requested full URL to its listener; put replaces any earlier listener for the same
	 * URL, so only the latest one gets callbacks.
	 */
	Map downloadListeners = new HashMap();
	/**
	 * Counts lines read from the config so onLine can skip the header line; parseConfigFile resets
	 * it before each parse.
	 */
	int configLineNumber = 0;
	List images = new ArrayList();

	/**
	 * Guards startApp so the default app is launched at most once per activity instance, even
	 * though config failures, missing images, play and back may all call it.
	 */
	private boolean startedApp = false;

	AssetDownloadReciever receiver = new AssetDownloadReciever();

	/**
	 * Set in onCreate; sendStats reports the milliseconds since then as timeDelta.
	 */
	private long layoutTime;
	/**
	 * Counts finished image downloads; the activity finishes when it equals images.size().
	 */
	int downloadedImageCount = 0;

	private PreferenceManager preference;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		layoutTime = System.currentTimeMillis();

		preference = new PreferenceManager(this);
		// The count is stored before anything else runs, so the first launch saves 1; with
		// BOOTS_DELAY 3 the first two launches skip the grid and the third shows it.
		int boots = preference.getInteger(PreferenceKey.APP_BOOTS, 0);
		boots++;
		preference.setInteger(PreferenceKey.APP_BOOTS, boots);

		IntentFilter progress = new IntentFilter(
				AssetDownloadReciever.ACTION_PROGRESS);
		progress.addCategory(Intent.CATEGORY_DEFAULT);
		// The same receiver handles both actions, since onReceive checks the action itself; it is
		// unregistered in onDestroy.
		registerReceiver(receiver, progress);

		IntentFilter failure = new IntentFilter(
				AssetDownloadReciever.ACTION_FAILURE);
		failure.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(receiver, failure);

		// set the files directory for the download service
		AssetDownloader.filesDir = getFilesDir().toString();

		// Must run after the receiver is registered, or the service's broadcasts for the config
		// would be missed.
		downloadConfigFile();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * called when all files downloaded and ready to show
	 */
	private void layoutImages()
	{

		int boots = preference.getInteger(PreferenceKey.APP_BOOTS, 0);
		// Checked only once the images are on disk, so early launches still fetch the config and
		// images even though nothing is shown.
		if (boots < BOOTS_DELAY)
		{
			LOGGER.info("not showing, app boots " + boots + " is less than "
					+ BOOTS_DELAY);

			// oh well dont show the promotions
			startApp();
			finish();
		} else
		{
			setContentView(R.layout.activity_promote);

			GridView gv = (GridView) findViewById(R.id.gridView1);
			gv.setAdapter(new ImageAdapter(this, images));

			gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView parent, View view,
						int position, long id)
				{
					// Positions outside the list are ignored rather than indexed.
					if (position >= 0 && position < images.size())
					{
						goToImageData((ImageData) images.get(position),
								position);
					}
				}
			});

			Button playNow = (Button) findViewById(R.id.button1);
			playNow.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					startApp();
					// Position -1 marks the play button in stats; the activity finishes when the
					// stats request ends.
					sendStats(DEFAULT_PACKAGE, -1);
				}
			});
		}
	}

	/**
	 * download the config file, call after parsing it
	 */
	private void downloadConfigFile()
	{
		// The base URL can be overridden by the system property; the file name is appended, so the
		// base must end with "/".
		downloadFile(System.getProperty("promoter.assets.url", CONFIG_URL) + CONFIG_FILE, new WebDownloadListener()
		{
			@Override
			public void onFinished()
			{
				LOGGER.info("config download finished");
				parseConfigFile();
			}

			@Override
			public void onProgress(int percent, int bytesDownloaded,
					int bytesFileSize)
			{

			}

			@Override
			public void onFailed()
			{
				// if i cannot get the config file i really cannot
				// do much here, just start the app and finish

				LOGGER.warning("config download failed");
				startApp();
				finish();
			}
		});
	}

	/**
	 * Reads the downloaded config one line at a time into images, then hands control to
	 * checkImages, or starts the default app and finishes on failure.
	 */
	final void parseConfigFile()
	{
		LOGGER.info("parseConfigFile");

		configLineNumber = 0;

		getDownloadedTextFile(CONFIG_FILE, new LineListener()
		{
			@Override
			public void onLine(String line)
			{
				// ignore the first line.

				if (configLineNumber == 0)
				{
					configLineNumber++;
					return;
				}

				// Each line needs at least five tab-separated fields; a shorter line throws
				// ArrayIndexOutOfBoundsException, which getDownloadedTextFile turns into onFailed.
				// A field of "-" leaves that ImageData value unset.
				String[] fields = line.split("\t");
				LOGGER.info(line);
				ImageData data = new ImageData();
				if (!fields[0].equals("-"))
				{
					data.setImageURL(fields[0]);
				}
				if (!fields[1].equals("-"))
				{
					data.setAppPackage(fields[1]);
				}
				if (!fields[2].equals("-"))
				{
					data.setMainActivity(fields[2]);
				}
				if (!fields[3].equals("-"))
				{
					data.setGooglePlayURL(fields[3]);
				}
				if (!fields[4].equals("-"))
				{
					data.setTagline(fields[4]);
				}
				// Entries keep file order, and that order is the grid position reported in stats.
				images.add(data);

				configLineNumber++;
			}

			@Override
			public void onComplete()
			{
				// once we have the config file, check if we have all files

				LOGGER.info("config parse complete");
				checkImages();

			}

			// Lines parsed before the failure stay in images, but the activity finishes anyway.
			@Override
			public void onFailed()
			{
				// if i cannot get the config file, i really cannot
				// do much here, just start the app and finish
				startApp();
				finish();
			}
		});

	}

	/**
	 * checks if the downloaded streaming images exists. if so, it will call
	 * layoutImages. if one of the images does not exist, this function will
	 * start the app and the download service
	 */
	final void checkImages()
	{
		// A single missing file is enough to fetch every image again.
		boolean needToDownloadImages = false;

		Iterator itr = images.iterator();
		while (itr.hasNext())
		{
			String fileURL = ((ImageData) itr.next()).getImageURL();
			String filename = getFilenameFromURL(fileURL);

			String path = AssetDownloader.getDownloadDirectory() + filename;
			File f = new File(path);

			// make sure the image exists
			LOGGER.info("checking for image: " + path);
			if (!f.exists())
			{
				// lets download all of em
				needToDownloadImages = true;
				break;
			}
		}

		if (needToDownloadImages)
		{
			// The default app starts at once so the user does not wait; the grid can appear on a
			// later launch once the files exist.
			startApp();
			// one or more images do not exist, lets download them
			downloadImages();
		} else
		{
			// all files exist
			layoutImages();
		}
	}

	/**
	 * downloads all the images, when all are done, just fire a finish
	 */
	private void downloadImages()
	{
		LOGGER.info("downloading images");

		// Reset before the loop because each listener increments it from broadcast callbacks.
		downloadedImageCount = 0;

		Iterator itr = images.iterator();
		while (itr.hasNext())
		{
			final ImageData data = (ImageData) itr.next();

			downloadFile(data.getImageURL(), new WebDownloadListener()
			{
				@Override
				public void onFinished()
				{
					LOGGER.info("image finished: " + data.getImageURL());
					downloadedImageCount++;
					// With an empty images list no listener is created, so this branch never runs.
					if (downloadedImageCount == images.size())
					{
						finish();
					}
				}

				@Override
				public void onProgress(int percent, int bytesDownloaded,
						int bytesFileSize)
				{
					LOGGER.info("image " + percent + "%: "
							+ data.getImageURL());
				}

				@Override
				public void onFailed()
				{
					LOGGER.warning("image failed: " + data.getImageURL());
					// One failed image ends the activity even while other downloads are still
					// running.
					finish();
				}
			});

		}
	}

	/**
	 * intiates a download of a file. 
	 * 
	 * @param url
	 *            full URL to the file
	 * @param listener
	 *            the listener to be called
	 */
	private void downloadFile(String url, WebDownloadListener listener)
	{
		// Splits at the last "/": "a/b/c.png" gives domain "a/b/" and file "c.png", and the
		// receiver later joins them back to "a/b/c.png" to find this listener.
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		String domain = url.substring(0, url.lastIndexOf("/") + 1);

		LOGGER.info("downloadFile domain:" + domain + " filename:" + fileName);

		NetworkState state = getNetworkState();

		// Only a connected or connecting WiFi or mobile network starts a download; otherwise the
		// listener fails at once.
		if (state == NetworkState.CELL || state == NetworkState.WIFI)
		{
			LOGGER.info("putting listener: " + url);
			// Stored before the service starts so a quick broadcast still finds its listener.
			downloadListeners.put(url, listener);

			// Context.getFilesDir() is used by the download service
			// to know where to put data.
			LOGGER.info("starting AssetDownloader");
			Intent serviceIntent = new Intent(this, AssetDownloader.class);
			serviceIntent.putExtra("downloadSite", domain);
			serviceIntent.putExtra("downloadFile", fileName);
			serviceIntent.putExtra("filesDir", getBaseContext().getFilesDir()
					.toString());

			// startService returns null when no matching service exists, so the default app is
			// started instead.
			if (startService(serviceIntent) == null)
			{
				// only fails if the service is missing from the manifest
				LOGGER.severe("Could not start download service. Check AndroidManifest.xml");
				startApp();
				finish();
			}
			return;
		}

		// A null listener is allowed; with no network nothing else happens.
		if (listener != null)
		{
			listener.onFailed();
		}
	}

	/**
	 * Calls onLine for each line, then onComplete, or onFailed when the file is missing or reading
	 * throws; onComplete is never called after onFailed.
	 */
	private void getDownloadedTextFile(String filename, LineListener listener)
	{
		String path = AssetDownloader.getDownloadDirectory() + filename;
		File f = new File(path);
		if (!f.exists())
		{
			listener.onFailed();
			return;
		}

		// Both streams are closed when the block ends, including when an exception is thrown.
		try (FileInputStream in = new FileInputStream(path);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in)))
		{

			String line = null;
			while ((line = reader.readLine()) != null)
			{
				listener.onLine(line);
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			listener.onFailed();
			return;
		} catch (IOException | ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
			listener.onFailed();
			return;
		}

		listener.onComplete();
	}

	private NetworkState getNetworkState()
	{
		ConnectivityManager connectivityManager;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service is treated as having no network.
		if (connectivityManager == null)
		{
			return NetworkState.NONE;
		}

		// WiFi is checked first, so a device with both networks reports WIFI.
		NetworkInfo info = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info != null)
		{
			NetworkInfo.State state = info.getState();
			if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)
			{
				return NetworkState.WIFI;
			}
		}

		info = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info != null)
		{
			NetworkInfo.State state = info.getState();
			if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)
			{
				return NetworkState.CELL;
			}
		}

		return NetworkState.NONE;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_promote, menu);
		return true;
	}

	/**
	 * opens either the other game or google play store depending on if its
	 * installed
	 * 
	 * @param data
	 */
	final void goToImageData(ImageData data, int clicked)
	{
		// Launches the promoted app if it is installed, otherwise opens its store URL; stats are
		// sent in both cases with the grid position.
		if (startExternalActivity(data.getAppPackage(), data.getMainActivity()))
		{
			sendStats(data.getAppPackage(), clicked);
		} else
		{
			openURL(data.getGooglePlayURL());
			sendStats(data.getAppPackage(), clicked);
		}
	}

	final void startApp()
	{
		// Sets the flag before starting so repeat calls do nothing.
		if (!startedApp)
		{
			LOGGER.info("starting app");
			startedApp = true;
			startExternalActivity(DEFAULT_PACKAGE, DEFAULT_ACTIVITY);
		}
	}

	public boolean startExternalActivity(String pack, String act)
	{
		LOGGER.info("starting external activity: " + pack + " " + act);
		// Empty package or activity names return false without building an intent.
		if (pack.length() == 0 || act.length() == 0)
		{
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The activity is given relative to the package: "com.x.y" with ".Main" becomes
		// "com.x.y/com.x.y.Main".
		intent.setComponent(ComponentName.unflattenFromString(pack + "/" + pack
				+ act));
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		try
		{
			startActivity(intent);
		} catch (ActivityNotFoundException ex)
		{
			return false;
		}
		return true;
	}

	private void openURL(String URL)
	{
		if (URL.length() != 0)
		{
			// A store URL can hold "<cur_game>" so the link can name the app showing the
			// promotion.
			if (URL.contains("<cur_game>"))
			{
				URL = URL.replace("<cur_game>", DEFAULT_PACKAGE);
			}
			LOGGER.info("opening: " + URL);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(URL));
			startActivity(browserIntent);
		}
	}

	final void sendStats(String clickedGame, int clickedPosition)
	{
		// Gathers several device identifiers plus the click, time since layout and launch count,
		// then sends them as one GET request through the download service.
		DeviceManager manager = new DeviceManager(PromoteActivity.this);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		String macID = "";
		if (info != null)
		{
			macID = info.getMacAddress();
		}
		// get boots from the preference manager
		int boots = preference.getInteger(PreferenceKey.APP_BOOTS, 0);

		String imei = telephonyManager.getDeviceId();
		String rawDeviceID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String deviceID = manager.getDeviceID();
		String clickPos = String.valueOf(clickedPosition);
		// Measured from onCreate, not from when the grid was shown.
		String delta = String
				.valueOf(System.currentTimeMillis() - layoutTime);
		String sboots = String.valueOf(boots);

		// Values are appended as they are, without URL encoding.
		String stats = System.getProperty("promoter.stats.url", "https://stats.example:446/") + "XPromo.ashx?";
		stats += "game=" + DEFAULT_PACKAGE;
		stats += "&rawDeviceID=" + rawDeviceID;
		stats += "&deviceID=" + deviceID;
		stats += "&platform=ANDROID";
		stats += "&imei=" + imei;
		stats += "&macID=" + macID;
		stats += "&clickedGame=" + clickedGame;
		stats += "&clickedPosition=" + clickPos;
		stats += "&timeDelta=" + delta;
		stats += "&now=true";
		stats += "&boot=" + sboots;
		LOGGER.info(stats);

		// The request goes through downloadFile like any asset, so without a network onFailed runs
		// at once and the activity still finishes.
		downloadFile(stats, new WebDownloadListener()
		{
			@Override
			public void onFinished()
			{
				LOGGER.info("stats sent");
				finish();
			}

			@Override
			public void onProgress(int percent, int bytesDownloaded,
					int bytesFileSize)
			{

			}

			@Override
			public void onFailed()
			{
				LOGGER.warning("stats send failed");
				finish();
			}
		});
	}

	private String getFilenameFromURL(String url)
	{
		// Uses the same last-"/" rule as downloadFile, so the checked path matches the name the
		// service was given.
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}

	
	@Override
	public void onBackPressed()
	{
		startApp();
		// Position -2 marks a back press in stats; finishing waits for the stats request instead
		// of calling super.
		sendStats(DEFAULT_PACKAGE, -2);
	}

	/**
	 * Turns the download service's broadcasts into calls on the listeners registered in
	 * downloadListeners, matched by site plus file name.
	 */
	public class AssetDownloadReciever extends BroadcastReceiver
	{

		/**
		 * sent when a website download failed completly
		 */
		public static final String ACTION_FAILURE = "com.prirevik.promoter.intent.action.FAILURE";

		/**
		 * sent with progress updates
		 */
		public static final String ACTION_PROGRESS = "com.prirevik.promoter.intent.action.PROGRESS";

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(AssetDownloadReciever.ACTION_PROGRESS))
			{
				int percent = intent.getIntExtra("percent", 0);
				int bytesFileSize = intent.getIntExtra("bytesFileSize", 0);
				int bytesDownloaded = intent.getIntExtra("bytesDownloaded", 0);

				String site = intent.getStringExtra("site");
				String fileName = intent.getStringExtra("fileName");

				PromoteActivity.LOGGER.info("have progress: " + fileName + " " + percent);

				// Every entry whose key equals site plus fileName gets the update.
				Iterator itr = downloadListeners.entrySet().iterator();

				List removeList = new ArrayList();

				while (itr.hasNext())
				{
					Map.Entry entry = (Map.Entry) itr.next();
					if (((String) entry.getKey()).equals(site + fileName))
					{
						WebDownloadListener listener = (WebDownloadListener) entry.getValue();
						listener.onProgress(percent, bytesDownloaded, bytesFileSize);

						// A progress of 100 is the only completion signal; the listener then gets
						// onFinished and is removed.
						if (percent == 100)
						{
							listener.onFinished();
							removeList.add(site + fileName);
						}
					}
				}

				// Removal waits until iteration ends, since changing a HashMap while iterating its
				// entry set throws ConcurrentModificationException.
				itr = removeList.iterator();
				while (itr.hasNext())
				{
					String key = (String) itr.next();
					downloadListeners.remove(key);
				}
			}

			// A failure calls onFailed once for the matching listener and removes it, so later
			// broadcasts for that URL are ignored.
			if (intent.getAction().equals(AssetDownloadReciever.ACTION_FAILURE))
			{
				String site = intent.getStringExtra("site");
				String fileName = intent.getStringExtra("fileName");
				PromoteActivity.LOGGER.info("have failure: " + fileName);

				Iterator itr = downloadListeners.entrySet().iterator();
				List removeList = new ArrayList();

				while (itr.hasNext())
				{
					Map.Entry entry = (Map.Entry) itr.next();
					if (((String) entry.getKey()).equals(site + fileName))
					{
						WebDownloadListener listener = (WebDownloadListener) entry.getValue();
						listener.onFailed();
						removeList.add(site + fileName);
					}
				}

				itr = removeList.iterator();
				while (itr.hasNext())
				{
					String key = (String) itr.next();
					downloadListeners.remove(key);
				}
			}
		}
	}

}
