// Stand-in for the Prisadex SDK (com.prisadex.advertising): the stored ad list, kept as the names of the downloaded
// ads in the file prisadex_ads.txt of the app's files.
package com.prisadex.advertising;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class AdCollection {
	final List<AdDownloadItem> store = new ArrayList<AdDownloadItem>();

	AdCollection() {
		File file = file();
		if (file.exists()) {
			try {
				for (String name : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					AdDownloadItem item = new AdDownloadItem(name, null);
					item.setDownloaded(true);
					store.add(item);
				}
			} catch (IOException e) {
				Logger.error("Could not read the stored ads: " + e);
			}
		}
	}

	private static File file() {
		return new File(AdManager.getInstance().mService.getFilesDir(), "prisadex_ads.txt");
	}

	void save() {
		List<String> names = new ArrayList<String>();
		for (AdDownloadItem item : store) {
			if (item.isDownloaded() && !names.contains(item.getName())) {
				names.add(item.getName());
			}
		}
		try {
			Files.write(file().toPath(), names, StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.error("Could not store the ads: " + e);
		}
	}
}
