/*
 * Carries one video's settings: a weak adaptor link, a precached flag, and the middle and end
 * tracking URL lists.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.video;

import java.lang.ref.WeakReference;

public final class VideoPlayerParams {
    public WeakReference<RentavikVideoAdaptor> mComponent;
    public String[] mMiddleVideoCallback;
    public boolean mIsPrepared;
    public String[] mEndVideoCallback;
    
}
