package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.view.View;

/**
 * Registered per network name through addDecorator and applied once in onCreate, before the
 * content view is set.
 */
public interface RentavikFullscreenActivity$IDecorator {
    /**
     * Returned value will be used as the root of activity view hierarchy. If null is returned, the original root is kept.
     * 
     * @param currentRoot Current root view.
     * @param activity Current activity.
     * @return Root view.
     */
    public View decorate(View currentRoot, Activity activity);
}
