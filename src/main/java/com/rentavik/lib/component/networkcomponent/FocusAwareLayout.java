/*
 * Frame layout that, when a focusable child is added, takes over that child's focus listener and
 * shows a green stroked border over the layout while the child has focus. The child's earlier
 * listener is kept and is called first on each focus change. The border is a separate FrameLayout
 * with the drawable as its background. It is added as an extra child when focus arrives, and
 * removed when focus leaves or when setBorderEnabled(false) is called.
 */
package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.util.LoggerExt;

/**
 * Layout which draws a border over a focusable child view while that view has focus.
 */
public class FocusAwareLayout extends FrameLayout implements View.OnFocusChangeListener {

    private static final String TAG = "FocusAwareLayout";
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final int BORDER_ALPHA_LEVEL = 200;
    private static final float STROKE_WIDTH = 5;

    private ShapeDrawable mFocusBorder;
    private OnFocusChangeListener mOriginalListener;

    private FrameLayout mBorder;

    private boolean mBorderEnabled = true;

    public FocusAwareLayout(Context context) {
        this(context, null);
    }

    /**
     * A null view leaves the layout empty so that children can be added later.
     */
    public FocusAwareLayout(Context context, View networkView) {
        super(context);
        if(networkView != null) {
            addView(networkView);
        }
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * The other ViewGroup addView overloads route through this one, so any way of adding a child
     * gets the focus check.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        //if there are buttons, intercept button management
        // to draw focus border manually
        if(child.isFocusable()){
            mBorder = new FrameLayout(getContext());

            mOriginalListener = child.getOnFocusChangeListener();

            mFocusBorder = new ShapeDrawable();
            mFocusBorder.setAlpha(BORDER_ALPHA_LEVEL);
            mFocusBorder.setPadding(3, 3, 3, 3);
            Paint paint = mFocusBorder.getPaint();
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(STROKE_WIDTH);

            mBorder.setBackgroundDrawable(mFocusBorder);

            child.setOnFocusChangeListener(this);
        }
    }

    /**
     * Exceptions from the superclass touch handling are logged, and the event counts as consumed
     * instead of propagating.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result;
        try{
            result = super.onTouchEvent(ev);
        }catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));
            result = true;
        }
        return result;
    }

    /**
     * Switch border visibility.
     */
    public void setBorderEnabled(boolean enabled) {
        mBorderEnabled = enabled;
        // Disabling also removes a border that is showing now; enabling does not bring it back
        // until the next focus change.
        if(!mBorderEnabled)
            changeBorderState(false);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(mOriginalListener != null) {
            mOriginalListener.onFocusChange(v, hasFocus);
        }
        if(mBorderEnabled)
            changeBorderState(hasFocus);
    }

    private void changeBorderState(boolean focused) {
        if(mBorder != null) {
            if(focused)
                addView(mBorder, new FrameLayout.LayoutParams(getWidth(),getHeight(), Gravity.CENTER));
            else
                removeView(mBorder);
        }

    }
}
