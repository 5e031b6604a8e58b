/*
 * Gathers device and install facts as strings. The advertising id is fetched on a worker thread
 * into a volatile cache that the getters and getCustomerId read, and getCustomerId falls back to
 * the Android id while that cache is empty. The install id is made lazily and kept in preferences.
 * The other facts are read straight from Build, Locale, system services or ApiClient, and most
 * lookups here that fail give an empty string.
 */
package com.cybenia.common.util.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.thread.ThreadManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Device facts sent with every server call.
 */
public class DeviceUtils {
    /**
     * Preferences key of the install id; changing it makes every existing install make and keep a
     * new id.
     */
    private static final String UTMA_KEY = "ald_utma";
    /**
     * Volatile so an id written by the worker thread is seen on other threads; it starts as "" and
     * only a non-null fetched id replaces it, so readers get "" until a fetch succeeds.
     */
    private static volatile String googleAdvertisingId = "";

    /**
     * Fetches the Google advertising id on a worker thread (it may not be read on the main thread).
     */
    public static void googleAdvertisingIdInit(final Context context) {
        // The fetched value is not used here because fetchGoogleAdvertisingId already stores it in
        // the shared cache.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fetchGoogleAdvertisingId(context);
            }
        });
    }

    /** The id comes from Google Play services' AdvertisingIdClient (none if that fails). */
    private static String fetchGoogleAdvertisingId(Context context) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            // A null id leaves the earlier cached value in place instead of clearing it.
            if (id != null) {
                googleAdvertisingId = id;
            }
        } catch (Throwable e) {
            // Any failure, including Play services being absent, is only logged, and the cached
            // value (possibly "") is returned.
            FLogger.d("google advertising id: " + e);
        }
        return googleAdvertisingId;
    }

    /**
     * Only reads the cache and never starts a fetch, so before googleAdvertisingIdInit has
     * finished this returns "".
     */
    public static String getGoogleAdvertisingId(Context context) {
        return googleAdvertisingId;
    }

    // 设备广告标识，与谷歌广告 id 相同
    public static String getOaidCode(Context context) {
        return getGoogleAdvertisingId(context);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImeiFitstCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as a missing permission, gives "" just as a null id does.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            // Only the interface named wlan0 (any case) counts; with none the loop ends and "" is
            // returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits and a colon, e.g. bytes 0x0A and
                    // 0xFF give "0A:FF:", and the last colon is cut below to give "0A:FF".
                    sb.append(String.format("%02X:", b));
                }
                // An empty address array gives "" instead of a substring call with a negative end.
                return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDisplay(Context context) {
        return ApiClient.getDisplay(context);
    }

    public static String getPhoneType() {
        return ApiClient.getPhoneType();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * An id of this install, made once and kept in the SDK preferences.
     */
    public static synchronized String getUtma(Context context) {
        // Synchronized so two first calls on different threads cannot each make and store a
        // different UUID; a null or empty stored value counts as absent.
        String utma = Utils.SpUtils.getStringValue(context, UTMA_KEY);
        if (TextUtils.isEmpty(utma)) {
            utma = UUID.randomUUID().toString();
            Utils.SpUtils.setStringValue(context, UTMA_KEY, utma);
        }
        return utma;
    }

    public static boolean isEmulator(Context context) {
        // True as soon as any one build field matches a pattern, e.g. HARDWARE "ranchu" alone is
        // enough.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android id becomes "".
        return id == null ? "" : id;
    }

    /**
     * The customer id for AppsFlyer and the server: the Google advertising id, else the Android id.
     * Off the main thread it reads the advertising id if it is not known yet.
     */
    public static String getCustomerId(Context context) {
        String id = googleAdvertisingId;
        // The blocking fetch runs only off the main thread; on the main thread with an empty cache
        // the Android id is used, so an early call can return the Android id and a later one the
        // advertising id.
        if (TextUtils.isEmpty(id) && Looper.myLooper() != Looper.getMainLooper()) {
            id = fetchGoogleAdvertisingId(context);
        }
        return TextUtils.isEmpty(id) ? getAndroidId(context) : id;
    }
}
