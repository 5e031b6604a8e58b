package com.dorratia.cdk.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * The device's Wi-Fi MAC address.
 */
public class MacUtils {

    /**
     * "" when Wi-Fi cannot be read. Since Android 6 the system answers 02:00:00:00:00:00.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            Log.e("MacUtils", "getMacAddress error------>" + e.getMessage());
            return "";
        }
    }
}
