package com.dorratia.cdk;

import android.content.Context;

import com.cybenia.common.util.Utils;

/**
 * Looks resources up by name in the app's package, through the SDK's {@link Utils.ResUtil}.
 */
public class ResourcesUtils {

    public static String getStringFromRes(Context context, String name) {
        return context.getResources().getString(Utils.ResUtil.getResId(context, "string", name));
    }

    public static int getId(Context context, String name) {
        return Utils.ResUtil.getResId(context, "id", name);
    }

    public static int getLayoutId(Context context, String name) {
        return Utils.ResUtil.getResId(context, "layout", name);
    }
}
