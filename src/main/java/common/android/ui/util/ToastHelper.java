/*
 * Shows a short toast, with the message given either as text or as a string resource id.
 */
package common.android.ui.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    /**
     * Shows text as a short toast.
     */
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as the text form, but the message is looked up from the string resource resId.
     */
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
