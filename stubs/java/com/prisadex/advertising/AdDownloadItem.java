// Stand-in for the Prisadex SDK (com.prisadex.advertising): one ad of the synced list; ads are the same by name.
package com.prisadex.advertising;

import com.prisadex.thrift.MMAdDownload;

class AdDownloadItem {
	private final String name;
	final String url;
	private boolean downloaded;

	AdDownloadItem(String name, String url) {
		this.name = name;
		this.url = url;
	}

	static AdDownloadItem fromDownload(MMAdDownload download) {
		return new AdDownloadItem(download.getName(), download.getUrl());
	}

	String getName() {
		return name;
	}

	void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	boolean isDownloaded() {
		return downloaded;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AdDownloadItem && String.valueOf(name).equals(String.valueOf(((AdDownloadItem) other).name));
	}

	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode();
	}
}
