package com.rentavik.lib.ui;

/**
 * The class describing the size of an ad.
 * 
 */
public class AdSize {
	/**
	 * The height in pixels.
	 */
	private final int mHeight; 
	
	/**
	 * The width in pixels.
	 */
	private final int mWidth;
	
	/**
	 * Class constructor.
	 * 
	 * @param height
	 *            The height in pixels.
	 * @param width
	 *            The width in pixels.
	 */
	AdSize(int height, int width) {
		this.mHeight = height;
		this.mWidth = width;
	}
	
	/**
	 * Returns the height of the ad.
	 * 
	 * @return The height in pixels.
	 */
	public int getHeight() {
		return mHeight;
	}
	
	/**
     * Returns the width of the ad.
     * 
     * @return The width in pixels.
     */
	public int getWidth(){
		return mWidth;
	}
}
