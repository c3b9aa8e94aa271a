package com.rentavik.lib.component;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 *  Responsible for switch ad space views when new ad will be added.
 *
 */
class AdaptorController$ViewSwitcher implements Runnable {
    private final WeakReference mController;
    /** Creates switcher for the given controller. */
    AdaptorController$ViewSwitcher(final AdaptorController controller) {
        mController = new WeakReference<AdaptorController>(controller);
    }

    /**
     * Performs requested showing of component.
     */
    @Override
    public void run() {
        final AdaptorController controller = (AdaptorController) mController.get();
        // Skipped once the controller is destroyed or collected, since the post may run late.
        if (controller != null && !controller.mDestroyed) {
            final ViewHolder viewHolder = controller.mViewHolder;
            View newView = viewHolder.getPrecachedAdView();
            final View adView = viewHolder.getAdView();
            if (newView == null) {
                newView = adView;
            }
            // The current view is removed only when there is a replacement, so a missing ad leaves
            // the old one on screen.
            if (newView != null) {
                // Hide current component only if there is a new one
                controller.hideComponent();
                controller.addComponentToParent(newView);
                // The shown view, even a precached one, becomes the current ad view.
                viewHolder.setAdView(newView);
            }
            // Always cleared, so a precached view is shown at most once.
            viewHolder.setPrecachedAdView(null);
        }
    }
}
