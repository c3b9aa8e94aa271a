/*
 * Reads the display size and pixel density from libGDX at construction. From these it derives one
 * uniform scale factor relative to an 800x480 base layout, which the getters expose along with the
 * landscape width and height.
 */
package com.prirevik.bob.app;

import com.badlogic.gdx.Gdx;

public final class DeviceHelper {
	private int screenWidth;
	private int screenHeight;
	private float ppiX;
	private float ppiY;
	private float density;
	private float xScale;
	private float yScale;
	private float invXScale;
	private float invYScale;
	// base screen size in inches (800x480 pixels at 217 ppi)
	private float hardBaseResolutionX = 3.686636f;
	private float hardBaseResolutionY = 2.2119815f;
	
	public DeviceHelper()
	{
		// Taking the larger side as the width makes the values landscape whatever the current
		// orientation.
		screenWidth = Math.max( Gdx.graphics.getWidth(), Gdx.graphics.getHeight() );
		screenHeight = Math.min( Gdx.graphics.getWidth(), Gdx.graphics.getHeight() );
		// shouldn't be
		if ( screenHeight > screenWidth )
			Gdx.app.error( "DeviceHelper constructor", "height is bigger than width" );
		Gdx.app.log( "DeviceHelper width", String.valueOf( screenWidth ) );
		Gdx.app.log( "DeviceHelper height", String.valueOf( screenHeight ) );
		
		// ppis
		ppiX = Gdx.graphics.getPpiX();
		ppiY = Gdx.graphics.getPpiY();
		density = Gdx.graphics.getDensity();
		Gdx.app.log( "DeviceHelper ppiX", String.valueOf( ppiX ) );
		Gdx.app.log( "DeviceHelper ppiY", String.valueOf( ppiY ) );
		// screen scale factors
		xScale = ppiX / 217f * ( ( screenWidth / ppiX ) / hardBaseResolutionX );
		// With the ppi terms cancelling, xScale above works out to screenWidth / 800 (217 ×
		// 3.686636 ≈ 800), and this line gives screenHeight / 480.
		yScale = ppiY / 217f * ( ( screenHeight / ppiY ) / hardBaseResolutionY );
		// make scaling even
		xScale = Math.max( xScale, yScale );
		// After both maxes the axes share the larger factor: at 1280x720, 1.6 and 1.5 both become
		// 1.6, so invXScale is 0.625.
		yScale = Math.max( xScale, yScale );
		invXScale = 1 / xScale;
		invYScale = 1 / yScale;
		Gdx.app.log( "DeviceHelper xScale", String.valueOf( xScale ) );
		Gdx.app.log( "DeviceHelper yScale", String.valueOf( yScale ) );
	}
	
	public final int getScreenWidth()
	{
		return screenWidth;
	}
	
	public final int getScreenHeight()
	{
		return screenHeight;
	}
	
	public final float getXScale()
	{
		return xScale;
	}
	
	public final float getYScale()
	{
		return yScale;
	}
	
	/**
	 * Returns the same value as getXScale.
	 */
	public final float getScaleX()
	{
		return xScale;
	}
	
	public final float getScaleY()
	{
		return yScale;
	}
	
	public final int getWidth()
	{
		return screenWidth;
	}
	
	public final int getHeight()
	{
		return screenHeight;
	}
	
	public final float getInvXScale()
	{
		return invXScale;
	}
	
}
