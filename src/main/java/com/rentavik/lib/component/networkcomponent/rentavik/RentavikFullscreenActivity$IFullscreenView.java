package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;

/**
 * Selected by implementation id; the activity forwards lifecycle, key and touch events to it
 * before its own handling.
 */
public interface RentavikFullscreenActivity$IFullscreenView extends IActivityLifeCycleAware {
	/**
	 * Used to receive all necessary parameters from bundle bean passed to onCreate.
	 * Will return null value if impossible to process bundle. Returned value will be used as the root of activity view hierarchy.
	 *  
	 * @param savedInstanceState Bundle passed to {@link Activity#onCreate(Bundle)}.
	 * @param activity Current activity.
	 * @return Root view.
	 */
	View onCreate(Bundle savedInstanceState, final Activity activity);
	
	/**
	 * Touch events is sent here first to allow this handler to react first.
	 * If method returns false, touch event will be also carried to the current Activity.
	 * @param event MotionEvent that happened
	 * @return true if event was handled, false otherwise
	 */
	boolean onTouchEvent(Activity activity, MotionEvent event);

	/**
	 * Read before onCreate and used when the root is set as the content view; null means default
	 * layout params.
	 */
	ViewGroup.LayoutParams getAttachParameters();
}
