package com.rentavik.lib.ui;

/**
 * Rich media callbacks for ad views.
 *
 */
public interface IRentavikRichMedia {
    
    /**
     * <p>Called when the view becomes visible.</p>
     */
    void onShow();
    
    /**
     * <p>Called when the view becomes non visible.</p>
     */
    void onHide();
    
    /**
     * <p>Called when the view expand for full screen.</p>
     * 
     * @param isResizedFullScreen
     *            <code>true</code> if ad had been resized to full screen mode
     *            manually using resize parameters. <code>false</code> if ad had
     *            been extended to full screen using expand method.
     */
    void onExpand(boolean isResizedFullScreen);
    
    /**
     * <p>Called when the view collapses from full screen.</p>
     */
    void onCollapse();
    
    /**
     * <p>Called when the view become change the size parameters by the resize call.</p>
     * 
     * @param viewSize
     *            <code>AdSize</code> object that contains current changed view size.
     * @param screenSize
     *            <code>AdSize</code> object that contains current screen size.
     */
    void viewDidChangeSize(AdSize viewSize, AdSize screenSize);
}
