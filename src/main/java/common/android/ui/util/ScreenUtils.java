package common.android.ui.util;

import android.content.Context;

public class ScreenUtils {

    /**
     * Screen width in pixels, from the display metrics of the context's resources.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
