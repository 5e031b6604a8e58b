package com.dorratia.cdk.util;

import android.content.Context;

import com.cybenia.common.util.device.DeviceUtils;

/**
 * The device's MAC address, as the SDK's {@link DeviceUtils} reads it.
 */
public class MacUtils {

    public static String getMacAddress(Context context) {
        return DeviceUtils.getMacAddress(context);
    }
}
