/*
 * Density conversion and the decode options for ad pictures.
 */
package com.miui.zeus.mimo.sdk.utils.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The options that cached ad pictures are decoded with.
     */
    public static BitmapFactory.Options getBitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Two bytes per pixel and no alpha, half the memory of the default ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }
}
