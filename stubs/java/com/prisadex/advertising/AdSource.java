// Stand-in for the Prisadex SDK (com.prisadex.advertising): where the ad list comes from (ThriftSource is one).
package com.prisadex.advertising;

interface AdSource {
	void retrieveAds();

	void setSource(String source);

	void willShutdown();
}
