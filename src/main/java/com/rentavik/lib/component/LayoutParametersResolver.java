/*
 * Turns the size carried in an ad response into FrameLayout parameters. resolveParameters first
 * tries the width and height of the response data's AdType, then those of the full response. It
 * uses WRAP_CONTENT in both dimensions when the response data or full response is missing, or when
 * neither source gives both sizes. Positive sizes are multiplied by the scale set through
 * setScale, which defaults to 1.0.
 */
package com.rentavik.lib.component;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData.AdType;
import com.rentavik.lib.util.LoggerExt;

/**
 * Policy for layout parameters' resolving
 */
public class LayoutParametersResolver {
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final ResponseBean.ResponseData mResponseData;
    private final String mTag;
    private ResponseBean mFullResponse;
    /**
     * Multiplier applied to positive server sizes; setScale must be called before
     * resolveParameters for it to take effect.
     */
    private float mScale = 1.0f;

    public LayoutParametersResolver(final ResponseBean fullResponse, final ResponseBean.ResponseData responseData,
            final String tag) {
        super();
        mFullResponse = fullResponse;
        mResponseData = responseData;
        mTag = tag;
    }

    public ViewGroup.LayoutParams resolveParameters() {
        return getLayoutParams();
    }

    private ViewGroup.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams params = null;
        ViewGroup.LayoutParams layoutParams = null;

        if (mResponseData == null) {
            LOG.logWarning(mTag, "Current ad data has not been set in GS adaptor. Using WRAP_CONTENT...");

            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams = params;
        } else {
            final AdType adType = mResponseData.getAdType();

            if (adType != null) {
                LOG.logInfo(mTag, "Parsing width and height from AdType...");

                params = createLayoutParams(adType.getWidth(), adType.getHeight());
            }

            // Null here means AdType was missing or lacked a width or height; a non-null AdType
            // with sizes of 0 still yields params.
            if (params == null) {
                if (mFullResponse == null) {
                    LOG.logWarning(mTag, "Full response has not been set in adaptor. Using WRAP_CONTENT...");

                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Returns early, so this path skips the final fallback check below.
                    return params;
                } else {
                    LOG.logInfo(mTag, "Invalid parameters are in AdType. Parsing width and height from Response...");

                    params = createLayoutParams(mFullResponse.getWidth(), mFullResponse.getHeight());
                }
            }

            if (params != null) {
                layoutParams = params;
            } else {
                // Only reached when the full response also lacked a width or height; mFullResponse
                // is non-null here because the null case returned above.
                LOG.logInfo(mTag, "Invalid sizes (width : {0}, height: {1}) are passed from server. Using WRAP_CONTENT...",
                        mFullResponse.getWidth(), mFullResponse.getHeight());

                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        return layoutParams;
    }

    private FrameLayout.LayoutParams createLayoutParams(Integer width, Integer height) {
        FrameLayout.LayoutParams params = null;

        LOG.logInfo(mTag, "Width : {0}, height: {1} are passed from server. ", width != null ? width : null,
                height != null ? height.toString() : null);

        // Both sizes must be present; if either is null the pair is discarded and the caller falls
        // back to the next source.
        if (width != null && height != null) {
            int wp = parseSize(width, mScale);
            int hp = parseSize(height, mScale);
            params = new FrameLayout.LayoutParams(wp, hp);
        }
        return params;
    }

    private static int parseSize(final int size, float scale) {
        // Example: size 320 with scale 1.5 gives 480, and 100 with scale 1.33 gives 133 because
        // the cast truncates; a size of 0 or below gives WRAP_CONTENT unscaled.
        return (int) (size > 0 ? size * scale : ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }
}
