/*
 * TextView that always claims to have focus.
 */
package com.dralerex.meecast.ui.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

//TextView 的滚动信息
public class AlwaysMarqueeTextView extends TextView {
    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //文字滚动条
    @Override
    public boolean isFocused() {
        // TextView runs marquee scrolling only while the view is focused or selected, so returning
        // true keeps the text scrolling without real focus.
        return true;
    }
}
