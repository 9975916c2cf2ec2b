package com.miui.zeus.mimo.sdk.utils;

import android.graphics.Rect;
import android.view.View;

public final class ViewVisibilityUtil {

    private ViewVisibilityUtil() {
    }

    /**
     * True when the share of the view's area that is on screen is above ratio.
     */
    public static boolean isVisibleEnough(View view, float ratio) {
        long area = (long) view.getWidth() * view.getHeight();
        Rect visible = new Rect();
        if (area <= 0 || !view.isShown() || !view.getGlobalVisibleRect(visible)) {
            return false;
        }
        // The test is strictly above. A 100x200 view (area 20000) at ratio 0.5 needs more than
        // 10000 visible pixels.
        return (long) visible.width() * visible.height() > ratio * area;
    }
}
