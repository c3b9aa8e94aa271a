/*
 * Hosts a fullscreen ad view chosen by the integer implementation id in the launching intent.
 * onCreate picks the image, script, video or custom implementation and lets it build the root view
 * from the saved state. It wraps that root with any decorator registered for the intent's
 * networkName, installs it, and finishes the activity whenever a step yields nothing. Pause,
 * resume, destroy, key and touch events go to the implementation first. Static state shared by all
 * instances holds the decorator map, a global back-button switch and a weak reference to the most
 * recently created activity.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ScriptFullscreen;
import com.rentavik.lib.component.networkcomponent.rentavik.video.VideoFullscreen;
import com.rentavik.lib.util.LoggerExt;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RentavikFullscreenActivity extends Activity {

    public static final String IMPLEMENTATION_ID_KEY = "imlementationIdKey"; //NON-NLS
    /**
     * Decorators keyed by network name, shared by every instance and changed through addDecorator
     * and removeDecorator.
     */
    private static final Map DECORATORS = new HashMap();
    /**
     * Set in onCreate and cleared in onDestroy; the weak reference lets a finished activity be
     * collected even though the field is static.
     */
    public static WeakReference sActiveActivity;

    /**
     * Volatile so a change from another thread is seen by the next key event; being static, it
     * applies to every instance.
     */
    private static volatile boolean sBackButtonEnabled = true; //NON-NLS

    private RentavikFullscreenActivity$IFullscreenView mFullscreenView;
    private View mActivityViewRoot;
    private static LoggerExt sLog;

    private static final String TAG = "RentavikFullscreenActivity"; //NON-NLS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recorded before any finish() call, so even an activity that exits at once stays
        // referenced until onDestroy.
        sActiveActivity = new WeakReference(this);

        RentavikSdk.init(this);

		if(sLog == null) {
			sLog = LoggerExt.getInstance();
		}

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Hardware acceleration is requested only above API level 10, GINGERBREAD_MR1.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        Intent currentIntent = getIntent();

        if (currentIntent == null) {
        	sLog.logError(TAG, "Current intent is null. Exiting...");
        	finish();
        } else {
        	String networkName = currentIntent.getStringExtra("networkName");
        	// A missing extra gives -1, which ends in finish() unless some implementation uses
        	// that id.
        	Integer implementationId = currentIntent.getIntExtra(IMPLEMENTATION_ID_KEY, -1);
        	mFullscreenView = getImplementation(implementationId);

        	if(mFullscreenView == null) {
        		sLog.logError(TAG, "Unsupported implementation id: {0}", implementationId);
        		finish();
        	} else {
        		ViewGroup.LayoutParams attachParams = mFullscreenView.getAttachParameters();	
        		mActivityViewRoot = mFullscreenView.onCreate(savedInstanceState, this);

        		// A null root means the implementation could not use the bundle, so the activity
        		// closes without content.
        		if(mActivityViewRoot == null) {
        			finish();
        		} else {
        			// Decoration runs before setContentView so the decorated root is the one
        			// installed.
        			decorate(networkName);
        			setContentView(attachParams);
        		}
            }
        }
    }

    private void decorate(String networkName) {
    	if(networkName != null) {
    		RentavikFullscreenActivity$IDecorator d = (RentavikFullscreenActivity$IDecorator) DECORATORS.get(networkName);

    		if(d != null) { // Decorator found. Apply:
    			View preDecoration = mActivityViewRoot;
    			mActivityViewRoot = d.decorate(mActivityViewRoot, this);

    			if(mActivityViewRoot == null) {
    				sLog.logError(TAG, "Decorator for {0} returned null after decoration. " +
    						"Original view root will be used.", networkName);
    				mActivityViewRoot = preDecoration; // Original view root should be suitable for returning as a result in any case.
    			}
    		}
    	} else {
    		sLog.logWarning(TAG, "No network name in intent.");
    	}
    }
    
    private void setContentView(ViewGroup.LayoutParams attachParams) {
    	// Without attach parameters the root is added with the platform's default layout
    	// parameters.
    	if(attachParams == null) {
    		setContentView(mActivityViewRoot);
    	} else {
    		setContentView(mActivityViewRoot, attachParams);
    	}
    }

    /**
     * Compares the id against each implementation's IMPLEMENTATION_ID in turn and returns a new
     * instance of the first match, or null.
     */
    private static RentavikFullscreenActivity$IFullscreenView getImplementation(Integer implementationId) {
    	RentavikFullscreenActivity$IFullscreenView retval = null;

    	int impl = implementationId.intValue();

    	if(impl == ImageFullscreen.IMPLEMENTATION_ID.intValue()) {
    		retval = new ImageFullscreen();
    	} else if(impl == ScriptFullscreen.IMPLEMENTATION_ID.intValue()) {
    		retval = new ScriptFullscreen ();
    	} else if(impl == VideoFullscreen.IMPLEMENTATION_ID.intValue()) {
    		retval = new VideoFullscreen();
    	} else if(impl == CustomFullscreen.IMPLEMENTATION_ID.intValue()) {
    		retval = new CustomFullscreen();
    	}

    	return retval;
    }

    public static void setBackButtonEnabled(boolean enabled) {
		sBackButtonEnabled = enabled;
	}

    public static boolean isBackButtonEnabled() {
		return sBackButtonEnabled;
	}

    @Override
	protected void onPause() {
    	// The view pauses before the activity does, and in onResume it also resumes before the
    	// activity.
    	if(mFullscreenView != null) {
    		mFullscreenView.onPause(this);
    	}
		super.onPause();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Short-circuits: a back press suppressed by the static switch is consumed without
		// reaching the fullscreen view or the activity.
		boolean suppressed = suppressBackKey(keyCode) ||
							 handledByFullscreen(keyCode, event);

		return suppressed ? true : super.onKeyDown(keyCode, event);
	}

	private boolean handledByFullscreen(int keyCode, KeyEvent event) {
		return mFullscreenView != null && mFullscreenView.onKey(this, keyCode, event);
	}
    
    private boolean suppressBackKey(int keyCode) {
    	boolean result = keyCode == KeyEvent.KEYCODE_BACK && !sBackButtonEnabled;

    	if(result) {
    		LoggerExt.getInstance().logDebug(TAG, "Back button suppressed.");
    	}

		return result;
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// The view gets each touch first; only when it returns false does the default Activity
    	// handling run.
    	return (mFullscreenView != null && mFullscreenView.onTouchEvent(this, event)) ? true : super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
    	if(mFullscreenView != null) {
    		mFullscreenView.onResume(this);
    	}
        super.onResume();
    }

    @Override
    protected void onDestroy() {
    	if(mFullscreenView != null) {
    		// The view is destroyed and the static reference cleared before the superclass
    		// finishes destruction.
    		mFullscreenView.onDestroy(this);
    	}
    	sActiveActivity = null;
        super.onDestroy();
    }

    public static RentavikFullscreenActivity$IDecorator addDecorator(String networkName, RentavikFullscreenActivity$IDecorator d) {
    	// Only one decorator per network name: a new one replaces the old, which is returned, or
    	// null if there was none.
    	return (RentavikFullscreenActivity$IDecorator) DECORATORS.put(networkName, d);
    }

    public static RentavikFullscreenActivity$IDecorator removeDecorator(String networkName) {
    	return (RentavikFullscreenActivity$IDecorator) DECORATORS.remove(networkName);
    }
}
