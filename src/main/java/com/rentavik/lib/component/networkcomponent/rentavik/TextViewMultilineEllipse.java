package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Text of a text ad: wraps over as many lines as its height holds and ends the last one with an
 * ellipsis when the text is longer.
 */
public class TextViewMultilineEllipse extends TextView {

    public TextViewMultilineEllipse(final Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER_VERTICAL);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int lineHeight = getLineHeight();
        if (lineHeight > 0) {
            setMaxLines(Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / lineHeight));
        }
    }
}
