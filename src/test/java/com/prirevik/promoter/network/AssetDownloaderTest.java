package com.prirevik.promoter.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AssetServer;

@RunWith(RobolectricTestRunner.class)
public class AssetDownloaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent download(String site, String file) {
		Intent intent = new Intent(app, AssetDownloader.class);
		intent.putExtra("downloadSite", site);
		intent.putExtra("downloadFile", file);
		intent.putExtra("filesDir", app.getFilesDir().toString());
		Robolectric.buildService(AssetDownloader.class, intent).create().get().onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void downloadWithoutContentLengthFails() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
			exchange.getResponseBody().write("list".getBytes());
			exchange.close();
		});
		server.start();
		try {
			Intent result = download("http://127.0.0.1:" + server.getAddress().getPort() + "/", "bob_images.txt");
			assertEquals("com.prirevik.promoter.intent.action.FAILURE", result.getAction());
			assertFalse(new File(AssetDownloader.getDownloadDirectory(), "bob_images.txt").exists());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void downloadCutShortFailsAndLeavesNoFile() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 1000);
			exchange.getResponseBody().write(new byte[100]);
			exchange.getHttpContext().getServer().stop(0);
			exchange.close();
		});
		server.start();
		Intent result = download("http://127.0.0.1:" + server.getAddress().getPort() + "/", "cut.png");
		assertEquals("com.prirevik.promoter.intent.action.FAILURE", result.getAction());
		assertFalse(new File(AssetDownloader.getDownloadDirectory(), "cut.png").exists());
	}

	@Test
	public void zipEntryOutsideTheAssetFolderIsSkipped() throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "pack.zip")));
		for (String name : new String[] { "pack/", "pack/inside.txt", "../outside.txt" }) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(name.getBytes());
			zip.closeEntry();
		}
		zip.close();
		AssetServer server = new AssetServer(folder.getRoot());
		try {
			Intent result = download("http://127.0.0.1:" + server.start(0) + "/", "pack.zip");
			assertEquals(100, result.getIntExtra("percent", 0));
			assertTrue(new File(AssetDownloader.getAssetDirectory(), "pack/inside.txt").exists());
			assertFalse(new File(AssetDownloader.getAssetDirectory(), "../outside.txt").exists());
		} finally {
			server.stop();
		}
	}

	@Test
	public void zipCutShortFails() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("cut/"));
		zip.putNextEntry(new ZipEntry("cut/big.bin"));
		byte[] data = new byte[100000];
		new Random(1).nextBytes(data);
		zip.write(data);
		zip.closeEntry();
		zip.close();
		Files.write(new File(folder.getRoot(), "cut.zip").toPath(), Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2));
		AssetServer server = new AssetServer(folder.getRoot());
		try {
			Intent result = download("http://127.0.0.1:" + server.start(0) + "/", "cut.zip");
			assertEquals("com.prirevik.promoter.intent.action.FAILURE", result.getAction());
		} finally {
			server.stop();
		}
	}

	@Test
	public void clearingTheOldFoldersKeepsTheDownloadedFiles() throws Exception {
		Files.write(new File(folder.getRoot(), "one.png").toPath(), new byte[] { 1 });
		AssetServer server = new AssetServer(folder.getRoot());
		try {
			download("http://127.0.0.1:" + server.start(0) + "/", "one.png");
		} finally {
			server.stop();
		}
		AssetDownloader.deleteOldDownloadedAssets();
		assertTrue(new File(AssetDownloader.getDownloadDirectory(), "one.png").exists());
	}
}
