/*
 * Mirrors the default accelerometer into a web view. Once start registers the listener, each
 * sensor event copies the three axis values for getX, getY and getZ and pushes them to the page as
 * a call to accelerometerDidAccelerate. stop unregisters the listener and drops the web view, so
 * later events are ignored and the getters keep returning the last copied values.
 */
package com.braneria.android.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Locale;

public class AccelerometerController implements SensorEventListener {
	private CustomWebView webView;
	private final Sensor sensor;
	private final SensorManager sensorManager;
	/**
	 * Starts as zeros, so the getters return 0 until the first event arrives; the array is
	 * replaced on each event, not changed in place.
	 */
	private float[] values = new float[]{0f, 0f, 0f};
	
	public AccelerometerController(Context context, CustomWebView webView) {
		this.webView = webView;
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	
	/**
	 * This method is invoked from the JavaScript interface.
	 */
	public float getMaximumRange() {
		return sensor.getMaximumRange();
	}
	
	/**
	 * This method is invoked from the JavaScript interface.
	 */
	public float getX() {
		return values[0];
	}
	
	/**
	 * This method is invoked from the JavaScript interface.
	 */
	public float getY() {
		return values[1];
	}
	
	/**
	 * This method is invoked from the JavaScript interface.
	 */
	public float getZ() {
		return values[2];
	}
	
	public void start() {
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	public void stop() {
		sensorManager.unregisterListener(this);
		webView = null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// NOP
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(webView != null && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && event.values.length >= 3) {
			// Copied so that later changes to the event's array do not reach the stored values.
			values = event.values.clone();
			// Locale.US keeps a dot as the decimal separator, so 9.81 formats as 9.810000 and not
			// 9,810000; the try/catch lets the page leave the function undefined.
			webView.executeScript(String.format(Locale.US,
				"try{accelerometerDidAccelerate(%f, %f, %f);}catch(e){}", event.values[0], event.values[1], event.values[2]
			));
		}
	}
}
