package com.miui.zeus.mimo.sdk.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the app's package, as they are merged into the host app.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    private static int getIdentifier(String name, String type) {
        Context context = AppContextHolder.getContext();
        // Returns 0 when the app's package has no resource of that name and type. Needs the
        // context set.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }
}
