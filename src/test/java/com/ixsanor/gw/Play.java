package com.ixsanor.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cybenia.api.ApiCallBack;
import com.cybenia.sdk.AldTempData;
import com.cybenia.user.AldUserInitData;
import com.dorratia.cdk.AbstractSDK;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.cybenia.user.view.activity.LoginActivity;

import stub.StubServer;

/**
 * Drives the app as the game and a user do, for the tests: the stand-in server, the game screen,
 * the game's messages and answers, and the screens that open. Network answers arrive on OkHttp's
 * threads, so waiting means letting the main looper run (and its clock move) until a condition holds.
 */
public final class Play {

    private static int mark;

    private Play() {
    }

    /** The stand-in server up and emptied, and external storage mounted for the cache. */
    public static void server() {
        StubServer.start();
        StubServer.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds (15 s at most). */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowMainLooper().idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A new start: what the shell, the channel SDK (environment, last pay tap) and the SDK's session
     * kept in memory from an earlier test (statics outlive a test) is gone.
     */
    public static void fresh() {
        GameSdkBridge.egretNative = null;
        GameSdkBridge.sdkInitialized = false;
        GameSdkBridge.loginRequested = false;
        GameSdkBridge.lowMemoryReported = false;
        CacheManager.loading = false;
        CacheManager.cacheAvailable = true;
        CacheManager.failureCount = 0;
        AbstractSDK.isNormal = true;
        AldUserInitData.getInstance().mSession = null;
        try {
            Field lastPay = AbstractSDK.class.getDeclaredField("lastPayTime");
            lastPay.setAccessible(true);
            lastPay.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The game screen, started and loaded: version fetched, game view up, SDK initialised. */
    public static MainActivity launch() {
        fresh();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        until("the game to load", () -> EgretNativeAndroid.current() != null
                && GameSdkBridge.egretNative == EgretNativeAndroid.current() && GameSdkBridge.sdkInitialized);
        return activity;
    }

    /**
     * The game screen with a guest logged in on the SDK's main login screen (the device's android id
     * keys the guest), with no account switch or logout under way.
     */
    public static MainActivity guest() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        AldTempData.getInstance().isLogout = AldTempData.getInstance().isSwitchAccountLogin = AldTempData.getInstance().isSwitchThirdAccount = false;
        MainActivity main = launch();
        send("login", null);
        until("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        View screen = open(main, LoginActivity.class).getWindow().getDecorView();
        ((CheckBox) screen.findViewById(id("ald_privacy_policy_checkbox"))).setChecked(true);
        screen.findViewById(id("ald_login_account_fast_guest")).performClick();
        answer("login");
        return main;
    }

    /** Makes a server request, handing it the callback, and waits for the answer. */
    public static String call(Consumer<ApiCallBack> request) {
        String[] answer = new String[1];
        request.accept(r -> answer[0] = r);
        until("the server's answer", () -> answer[0] != null);
        return answer[0];
    }

    /** The id of this name in the app's resources. */
    public static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.ixsanor.gw");
    }

    /** The first view of this type in the tree under root, depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The game sends {"key":key,"data":data} on sendToNative; answers are looked for from here on. */
    public static void send(String key, String data) {
        mark = sent().size();
        EgretNativeAndroid.current().callFromGame(GameSdkBridge.nativeCallKey,
                "{\"key\":\"" + key + "\"" + (data == null ? "" : ",\"data\":" + data) + "}");
    }

    /** Waits for the app's first message with this key on sendToJS since the last send, and returns it whole. */
    public static JSONObject answer(String key) {
        JSONObject[] found = new JSONObject[1];
        until("the app to send " + key, () -> {
            List<String> sent = sent();
            for (int i = mark; i < sent.size() && found[0] == null; i++) {
                JSONObject message = parse(sent.get(i));
                if (key.equals(message.optString("key"))) {
                    found[0] = message;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** What the app has sent to the game on sendToJS, oldest first. */
    public static List<String> sent() {
        return EgretNativeAndroid.current().getSentMessages(GameSdkBridge.jsCallKey);
    }

    /** The activity `from` started last, which must be of this type, created and resumed. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " was not started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new AssertionError(text, e);
        }
    }
}
