/*
 * Callbacks for percent and byte-count progress, then a finish or failure signal.
 */
package com.prirevik.promoter.network;

public interface WebDownloadListener {
	
	public void onProgress(int percent, int bytesDownloaded, int bytesFileSize);
	
	public void onFinished();
	
	public void onFailed();
	
}
