/*
 * Image view that is always as tall as it is wide: after the normal measure pass, the measured
 * width is reused as the height.
 */
package com.dralerex.meecast.ui.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquaredImageView extends ImageView {
    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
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
