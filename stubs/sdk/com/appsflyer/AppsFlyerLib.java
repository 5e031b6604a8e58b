// Stand-in for the AppsFlyer SDK: attributes the install (organic, first launch or not) and keeps the
// events the app logs in memory, in events.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final int DEV_KEY_MISSING = -1;
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** One event the app logged: its name and values. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    /** Every event the app logged, in order; open to the user's side (tests). */
    public final List<Event> events = new CopyOnWriteArrayList<>();

    private final List<Runnable> held = new ArrayList<>();
    private AppsFlyerConversionListener conversionListener;
    private volatile boolean debugLog;
    private boolean waitForCustomerUserId;
    private String customerUserId;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** When set, answers wait until setCustomerIdAndLogSession names the customer. */
    public synchronized void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.conversionListener = conversionListener;
        return this;
    }

    public synchronized void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    /**
     * Starts the session; once it is live the listener hears of it and the conversion listener gets
     * the install's attribution: organic, and whether this is the install's first launch.
     */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (TextUtils.isEmpty(devKey)) {
            post(() -> listener.onError(DEV_KEY_MISSING, "dev key is empty"));
            return;
        }
        SharedPreferences launches = context.getSharedPreferences("appsflyer_launches", Context.MODE_PRIVATE);
        boolean firstLaunch = !launches.getBoolean("launched", false);
        launches.edit().putBoolean("launched", true).apply();
        AppsFlyerConversionListener conversion;
        synchronized (this) {
            started = true;
            conversion = conversionListener;
        }
        whenLive(() -> {
            listener.onSuccess();
            if (conversion != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("af_status", "Organic");
                data.put("is_first_launch", firstLaunch);
                conversion.onConversionDataSuccess(data);
            }
        });
        release();
    }

    public void setCustomerIdAndLogSession(String customerUserId, Context context) {
        synchronized (this) {
            this.customerUserId = customerUserId;
        }
        release();
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        Map<String, Object> values = eventValues == null ? new HashMap<>() : new HashMap<>(eventValues);
        events.add(new Event(eventName, values));
        if (debugLog) {
            Log.d(TAG, "logEvent " + eventName + " " + values);
        }
        if (listener != null) {
            whenLive(listener::onSuccess);
        }
    }

    private synchronized boolean live() {
        return started && (!waitForCustomerUserId || customerUserId != null);
    }

    private synchronized void whenLive(Runnable answer) {
        if (live()) {
            post(answer);
        } else {
            held.add(answer);
        }
    }

    private synchronized void release() {
        if (live()) {
            for (Runnable answer : held) {
                post(answer);
            }
            held.clear();
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
