/*
 * Frame layout that is always as tall as it is wide: after the normal measure pass, the measured
 * width is reused as the height.
 */
package com.dralerex.meecast.ui.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Reading the width a second time is what makes the view square; the height produced by
        // the height spec is discarded.
        int height = getMeasuredWidth();
        setMeasuredDimension(width, height);
    }
}
