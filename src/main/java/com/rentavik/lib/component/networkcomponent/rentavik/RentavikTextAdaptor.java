/*
 * Builds a text banner: a horizontal layout with an optional tile image on the left, the ad text
 * in the middle and an optional destination-type icon on the right, wrapped in a click-aware
 * container. getNewAd counts the parts it expects, and each image fetch's ImageCallback raises
 * mLoadedComponentsCount on success. notifyIfLoaded reports didLoad once the loaded count equals
 * the expected count. When no image is requested, that check runs through a 100 ms delayed
 * executor instead. An image failure on a live adaptor cancels both fetches and reports
 * failedToLoad.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentavik.lib.component.IRentavikAdaptor$RentavikAdType;
import com.rentavik.lib.constants.RentavikProperties;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.DelayedCallbackExecutor;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.ImageFetchTask;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;

final class RentavikTextAdaptor extends AbstractRentavikAdaptor {
    /**
     * Supplies random ids for the three child views.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    /**
     * Light grey top colour of the background gradient, which runs down to black.
     */
    private static final int PARSED_COLOR = Color.parseColor("#cccccc");
    private ImageFetchTask mTileTask;
    private ImageFetchTask mTypeTask;
    private ImageView mImageRight;
    private ImageView mImageLeft;
    private TextViewMultilineEllipse mText;

    /** Host of the destination type icons, a setting of rentavik.properties. */
    private static final String ICON_HOST = RentavikProperties.getString("connect.iconHost");
    /**
     * Icon URLs are built once, at class load, from ICON_HOST; loadType picks one of them by
     * destination type.
     */
    private static final String APPSTORE_TYPE = "http://" + ICON_HOST + "/icons/dest_appstore.png";
    private static final String CALL_TYPE = "http://" + ICON_HOST + "/icons/dest_call.png";
    private static final String AUDIO_TYPE = "http://" + ICON_HOST + "/icons/dest_audio.png";
    private static final String VIDEO_TYPE = "http://" + ICON_HOST + "/icons/dest_video.png";
    private static final String ITUNES_TYPE = "http://" + ICON_HOST + "/icons/dest_itunes.png";
    private static final String RSS_TYPE = "http://" + ICON_HOST + "/icons/dest_rss.png";
    private static final String TWITTER_TYPE = "http://" + ICON_HOST + "/icons/dest_twitter.png";
    private static final String WEB_TYPE = "http://" + ICON_HOST + "/icons/dest_website.png";
    private static final String CUSTOM_TYPE = "http://" + ICON_HOST + "/icons/dest_custom.png";
    private static final String INAPP_TYPE = "http://" + ICON_HOST + "/icons/dest_inapp.png";

    /**
     * The response's ad text with every carriage return removed, or empty when the response has
     * none.
     */
    String mAdText;
    private static final String NETWORK_NAME = "rentavikText";
    private LinearLayout mLayout;
    /**
     * Loaded count starts at 1 for the text field; the expected count holds the text field plus
     * one for each requested image.
     */
    volatile int mLoadedComponentsCount;
    private volatile int mComponentsToLoad;

    static class ImageCallback extends DefaultRequestCallback {
        /**
         * Both references are weak, so a pending fetch holds neither the adaptor nor its image
         * view.
         */
        private final WeakReference mImageView;
        private final WeakReference mAdaptor;

        ImageCallback(RentavikTextAdaptor adaptor, ImageView imageView) {
            mAdaptor = new WeakReference(adaptor);
            mImageView = new WeakReference(imageView);
        }

        @Override
        public void onFailUi(Object result) {
            onFailUi((Bitmap) result);
        }

        @Override
        public void onSuccessUi(Object result) {
            onSuccessUi((Bitmap) result);
        }

        public void onSuccessUi(Bitmap bitmap) {
            final RentavikTextAdaptor adaptor = (RentavikTextAdaptor)mAdaptor.get();
            final ImageView iv = (ImageView)mImageView.get();
            // When the image view has been collected the bitmap is dropped and the loaded count is
            // not raised.
            if (iv == null) {
                return;
            }

            if (adaptor != null && !adaptor.isDestroyed()) {
                iv.setAdjustViewBounds(true);
                iv.setImageBitmap(bitmap);
                LOG.logInfo(
                        adaptor.mTag,
                        "Type image fetched by url came from rentavik.");
                // Each successful image adds one; with a tile and a type icon the count goes from
                // 1 to 2 and then 3.
                ++adaptor.mLoadedComponentsCount;
                adaptor.notifyIfLoaded();
            }
        }

        public void onFailUi(Bitmap res) {
            final RentavikTextAdaptor adaptor = (RentavikTextAdaptor)mAdaptor.get();
            if (adaptor != null && !adaptor.isDestroyed()) {
                LOG.logError(adaptor.mTag, "Failed to load type image from url");
                // Any single image failure fails the whole ad.
                adaptor.failed();
            }
        }
    }

    RentavikTextAdaptor(Context context, String viewId) {
        super(context, viewId);
        mTag = viewId + " RentavikTextAdaptor";
        // Initialised before getNewAd, whose fetches use ImageCache.getInstance().
        ImageCache.initCache(context);

        SdCardWatchingService.startWatching(context);
    }

    void notifyIfLoaded() {
        // With a tile and a type icon the expected count is 3; the first success leaves 2 against
        // 3, and the second reaches 3 and reports didLoad as a banner.
        if (mLoadedComponentsCount == mComponentsToLoad) {
            LOG.logInfo(mTag, "Tracking show...");
            getAdaptorListener().didLoad(NETWORK_NAME, false);
        }
    }

    private void setInitValues() {
        mLoadedComponentsCount = 1; // the text field counts as loaded right away
        mComponentsToLoad = 0;
    }

    @Override
    public final View getNewAd() {
        // Resets both counters so each call counts its own parts, even when precacheAd reuses this
        // method.
        setInitValues();
        ++mComponentsToLoad; // for text field
        final Context context = getContext();

        // The steps run in this order because each addView appends: the layout first, then the
        // left tile, the text field and finally the right type icon.
        createLayout(context);

        // Retrieve tile picture - if none, mComponentsToLoad is not incremented
        getTileIcon(getResponseData().getImageUrl());

        // Process adText
        createTextField(context);

        final String adText = getResponseData().getAdText();
        mAdText = adText != null ? adText.replace("\r", "") : "";
        // setText needs mText, so the text field must be created first.
        setText(mAdText);

        loadType();

        if (mComponentsToLoad == 1) { // no images were requested, so notify after a short delay
            new DelayedCallbackExecutor(100L, new Runnable() {
                @Override
                public void run() {
                    notifyIfLoaded();
                }
            }).execute();
        }

        return wrap(mLayout);
    }

    /**
     * Wrap with convenient ad layout
     * 
     * @param view to wrap
     * @return click aware wrapper container
     */
    private ViewGroup wrap(View view) {
        final ViewGroup adLayoutImpl = new ClickAwareWrapper(getContext(), getAdaptorListener(),
                getViewId(), NETWORK_NAME);
        adLayoutImpl.addView(view);
        return adLayoutImpl;
    }

    public void setText(String text) {
        // Applies Android's hide-returns transformation relative to mLayout and stores the
        // resulting plain string.
        mText.setText(HideReturnsTransformationMethod.getInstance()
                .getTransformation(text, mLayout).toString());
    }

    @Override
    public final IRentavikAdaptor$RentavikAdType getAdType() {
        // Always a banner; this adaptor has no interstitial form.
        return IRentavikAdaptor$RentavikAdType.BANNER_AD_TYPE;
    }

    private void createLayout(Context context) {
        mLayout = new LinearLayout(context);
        mLayout.setClickable(true);
        mLayout.setGravity(Gravity.CENTER);

        mLayout.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                PARSED_COLOR, Color.BLACK }));

        mLayout.setFocusable(true);

        // Clears the ad type on the shared response data.
        getResponseData().setAdType(null);

        // Size and placement come from the base adaptor's layout parameter resolver.
        mLayout.setLayoutParams(getLayoutParamsResolver().resolveParameters());
    }

    private void createLeftImage(Context context) {
        mImageLeft = new ImageView(context);
        mImageLeft.setId(SECURE_RANDOM.nextInt());
        final LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        // A 5-pixel margin on the left, top and bottom keeps the tile off the layout edges; it
        // fills the height.
        leftLp.leftMargin = 5;
        leftLp.topMargin = 5;
        leftLp.bottomMargin = 5;
        leftLp.gravity = Gravity.LEFT;
        mLayout.addView(mImageLeft, leftLp);
    }

    private void createRightImage(Context context) {
        mImageRight = new ImageView(context);
        mImageRight.setId(SECURE_RANDOM.nextInt());
        final LinearLayout.LayoutParams rightLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        rightLp.rightMargin = 5;
        rightLp.topMargin = 5;
        rightLp.bottomMargin = 5;
        rightLp.gravity = Gravity.RIGHT;
        mLayout.addView(mImageRight, rightLp);
    }

    private void createTextField(Context context) {
        mText = new TextViewMultilineEllipse(context);
        mText.setId(SECURE_RANDOM.nextInt());
        final LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
        textLp.leftMargin = 5;
        textLp.rightMargin = 5;
        textLp.topMargin = 5;
        textLp.gravity = Gravity.CENTER;
        mLayout.addView(mText, textLp);
    }

    private void getTileIcon(String tile) {
        // With no tile URL no left image is added and the expected count is unchanged.
        if (tile != null) {
            ++mComponentsToLoad;
            LOG.logInfo(mTag, "Server passed a rentavik tile image...");
            createLeftImage(getContext());
            mTileTask = new ImageFetchTask(tile, new ImageCallback(this, mImageLeft));
            mTileTask.setCache(ImageCache.getInstance());
            mTileTask.setScale(Utils.getScale(getContext()));
            mTileTask.execute();
        }
    }

    private void getTypeIcon(String typePng) {
        // A null URL, which comes from an unmatched destination type, adds no right icon and
        // leaves the expected count unchanged.
        if (typePng != null) {
            ++mComponentsToLoad;
            LOG.logInfo(mTag, "Server passed a rentavik type image...");
            createRightImage(getContext());
            mTypeTask = new ImageFetchTask(typePng, new ImageCallback(this, mImageRight));
            mTypeTask.setCache(ImageCache.getInstance());
            mTypeTask.setScale(Utils.getScale(getContext()));
            mTypeTask.execute();
        }
    }

    @Override
    public final void stop() {
        super.stop();
        Utils.cancelTask(mTileTask);
        Utils.cancelTask(mTypeTask);
        // The references are dropped after cancelling, so a later stop has no task to cancel.
        mTileTask = null;
        mTypeTask = null;
    }

    public final View precacheAd() {
        // Precaching builds the complete ad, so both image fetches start now.
        return getNewAd();
    }

    final void failed() {
        // Cancels both image fetches before reporting the failure with the interstitial flag
        // false.
        stop();
        getAdaptorListener().failedToLoad(NETWORK_NAME, false, "");
    }

    private void loadType() {
        // The destination type is matched against each DestinationType value in turn; only a match
        // requests a right icon.
        final Integer destType = getResponseData().getDestType();

        if (destType.equals(DestinationType.DestinationType_rss.getValue())) {
            getTypeIcon(RSS_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_twitter.getValue())) {
            getTypeIcon(TWITTER_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_webSite.getValue())) {
            getTypeIcon(WEB_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_audio.getValue())) {
            getTypeIcon(AUDIO_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_video.getValue())) {
            getTypeIcon(VIDEO_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_appStore.getValue())) {
            getTypeIcon(APPSTORE_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_call.getValue())) {
            getTypeIcon(CALL_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_iTunes.getValue())) {
            getTypeIcon(ITUNES_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_custom.getValue())) {
            getTypeIcon(CUSTOM_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_inAppPurchase.getValue())) {
            getTypeIcon(INAPP_TYPE);
        }
    }

    public final String getNetworkName() {
        return NETWORK_NAME;
    }

    public final boolean supports(String name) {
        // Accepts every name.
        return true;
    }
}
