// Stand-in for the Prisadex SDK (com.prisadex.advertising): the task of ThriftSource.retrieveAds(); an http(s)
// source is fetched from its server, anything else is read as a file.
package com.prisadex.advertising;

class ThriftSourceRunner implements Runnable {
	private final ThriftSource source;

	ThriftSourceRunner(ThriftSource source) {
		this.source = source;
	}

	public void run() {
		String url = source.sourceUrl;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			ThriftSource.fetchFromServer(source);
		} else {
			ThriftSource.readFromFile(source);
		}
	}
}
