package com.dorratia.cdk;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class ResourcesUtils {

    public static String getStringFromRes(Context context, String name) {
        return context.getResources().getString(getResId(context, name, "string"));
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    /**
     * 0 when there is no such resource.
     */
    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
