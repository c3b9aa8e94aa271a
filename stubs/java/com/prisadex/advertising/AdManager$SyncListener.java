// Stand-in for the Prisadex SDK (com.prisadex.advertising): hears how a sync of the ad list goes.
package com.prisadex.advertising;

public interface AdManager$SyncListener {
	void onSyncStarted();

	void onSyncFailed(int reason);

	void onSyncComplete();
}
