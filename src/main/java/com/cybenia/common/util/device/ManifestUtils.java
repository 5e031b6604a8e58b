/*
 * Reads the host app's version name, display label and package name from its PackageManager entry
 * and Context.
 */
package com.cybenia.common.util.device;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The game's package facts: version name, label and package name.
 */
public class ManifestUtils {

    public static String getGameVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package, so this branch gives "" only if that lookup fails.
            e.printStackTrace();
            return "";
        }
    }

    public static String getGameName(Context context) {
        // String.valueOf turns the CharSequence label into a plain String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
