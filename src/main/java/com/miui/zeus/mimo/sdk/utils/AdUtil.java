package com.miui.zeus.mimo.sdk.utils;

public final class AdUtil {

    private AdUtil() {
    }

    /**
     * The interstitial end page for an ad's template type; one layout serves every template type.
     */
    public static int getLayoutIdByTemplate(String templateType) {
        // templateType is never read, so null or unknown types get this layout too.
        return ResourceUtil.getLayoutId("mimo_interstitial_end_page");
    }
}
