package com.prirevik.bob.app;

/**
 * Screen size and scale factors shared by the tiles and overlays, from one DeviceHelper.
 */
public final class Units {
	private static DeviceHelper helper;

	private Units() {
	}

	private static DeviceHelper helper() {
		if ( helper == null )
			helper = new DeviceHelper();
		return helper;
	}

	public static float getScaleX() {
		return helper().getXScale();
	}

	public static float getScaleY() {
		return helper().getYScale();
	}

	public static int getScreenWidth() {
		return helper().getScreenWidth();
	}

	public static int getScreenHeight() {
		return helper().getScreenHeight();
	}

	public static float getWaveScale() {
		return helper().getInvXScale();
	}
}
