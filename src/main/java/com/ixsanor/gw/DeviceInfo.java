package com.ixsanor.gw;

import android.os.Build;

/**
 * Device fields sent to the game with the login.
 */
abstract class DeviceInfo {

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
