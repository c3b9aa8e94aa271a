package com.prirevik.promoter.network;

public interface WebDownloadListener {
	
	public void onProgress(int bytesRead, int totalBytes, int percent);
	
	public void onFinished();
	
	public void onFailed();
	
}
