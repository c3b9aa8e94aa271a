/*
 * Callbacks taking one text line per call, then a completion or failure signal.
 */
package com.prirevik.promoter.network;

public interface LineListener {
	
	public void onLine(String newLine);
	
	public void onComplete();
	
	public void onFailed();
}
