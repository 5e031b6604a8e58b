/*
 * Runs the game shell's jobs the way the game triggers them. MainActivity is started directly or
 * through Play.launch or Play.guest, game messages go out through Play.send, and replies are read
 * with Play.answer and Play.sent while StubServer plays the server side. Two helpers are shared:
 * cover() reads the first child of the game's root layout as the loading cover, and started()
 * drains every intent the main screen has started. setUp resets PayFlowTest and Play state before
 * each test.
 */
package com.ixsanor.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.appsflyer.AppsFlyerLib;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.iap.PayFlowTest;
import com.cybenia.user.view.activity.AccountBindActivity;
import com.cybenia.user.view.activity.LoginActivity;
import com.dorratia.cdk.DorratiaHwOpenSDK;
import com.dorratia.cdk.EventInfo;
import com.ixsanor.gw.cache.CacheConfig;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/**
 * The shell's jobs as the game runs them: the app started, the game's messages sent on sendToNative
 * (and sendToSave), the answers read on sendToJS, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    @Before
    public void setUp() throws Exception {
        PayFlowTest.fresh();
        Play.fresh();
    }

    static ImageView cover() {
        FrameLayout game = EgretNativeAndroid.current().getRootFrameLayout();
        // Returns null once the root layout has no children, meaning the cover is gone. A first
        // child that is not an ImageView would throw ClassCastException.
        return game.getChildCount() == 0 ? null : (ImageView) game.getChildAt(0);
    }

    static List<Intent> started(MainActivity main) {
        List<Intent> all = new ArrayList<>();
        // getNextStartedActivity consumes each intent as it is read. A second call to started()
        // therefore returns only intents started since the first, and the empty and one-intent
        // checks below depend on that.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            all.add(next);
        }
        return all;
    }

    @Test
    public void startLoadsTheGameUnderItsCoverAndALoginSentBeforeInitOpensOnce() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null); // the SDK sees no network, so its init waits
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Play.until("the game view", () -> GameSdkBridge.egretNative != null);
        EgretNativeAndroid game = EgretNativeAndroid.current();
        assertEquals("https://cdn.example/index_dis.html", game.getGameUrl());
        assertEquals(CacheConfig.cacheRoot, game.config.preloadPath);
        assertEquals(R.drawable.game_back, shadowOf(cover().getDrawable()).getCreatedFromResId());

        // A login sent while init is still waiting must neither mark the SDK initialized nor open
        // a screen yet.
        Play.send("login", null);
        assertFalse(GameSdkBridge.sdkInitialized);
        assertTrue(started(main).isEmpty());
        StubServer.setDown("init/index"); // then the network is back but the SDK server is not
        shadowOf(cm).setActiveNetworkInfo(online);
        // Waits two seconds of wall-clock time with the network back but init/index down, so init
        // gets tried and fails.
        long end = System.currentTimeMillis() + 2000;
        Play.until("init to be tried on a server that is down", () -> System.currentTimeMillis() > end);
        assertFalse(GameSdkBridge.sdkInitialized);
        // Once the server is reset, init succeeds.
        StubServer.reset();
        Play.until("SDK init", () -> GameSdkBridge.sdkInitialized);
        // After init, the test waits one more second of uptime so that a second login screen would
        // have time to open. Exactly one LoginActivity intent must have been started.
        long now = SystemClock.uptimeMillis();
        Play.until("a second more", () -> SystemClock.uptimeMillis() > now + 1000);
        List<Intent> opened = started(main);
        assertEquals(1, opened.size());
        assertEquals(LoginActivity.class.getName(), opened.get(0).getComponent().getClassName());
    }

    @Test
    public void loginThroughTheSdkScreenReachesTheGameAndUncoversIt() throws Exception {
        Play.guest();
        // The last message sent to the game is the login result, and its data fields are checked
        // one by one.
        JSONObject login = new JSONObject(Play.sent().get(Play.sent().size() - 1)).getJSONObject("data");
        String uid = login.getString("snOpenId");
        assertEquals("100001", uid);
        assertEquals("500001", login.getString("openId"));
        assertEquals("gw", login.getString("snKey"));
        assertEquals("331", login.getString("zoneKey"));
        assertTrue(login.getLong("timestamp") > 0);
        assertEquals(32, login.getString("sign").length());
        assertEquals("1", login.getString("is_native"));
        assertEquals("android", login.getString("nat_device"));
        assertEquals(35, login.getInt("dev_sdk"));
        assertTrue(login.has("dev_model") && login.has("dev_version") && login.has("dev_firm"));
        // A completed login removes the cover from the game view.
        Play.until("the cover to go", () -> cover() == null);
    }

    @Test
    public void chargeOpenAnswersTheUserCentersPaySwitch() throws Exception {
        Play.launch();
        Play.send("chargeopen", null);
        // With default server state the answer is isGamePay 1, and after StubServer.setGamePay(1)
        // the same message is answered with 0.
        assertEquals("{\"isGamePay\":1}", Play.answer("chargeopen").getJSONObject("data").toString());
        StubServer.setGamePay(1);
        Play.send("chargeopen", null);
        assertEquals("{\"isGamePay\":0}", Play.answer("chargeopen").getJSONObject("data").toString());
    }

    @Test
    public void cleanEmptiesTheCache() throws Exception {
        Play.launch();
        // A file is planted under resource/ first. After clean, the cache directory has zero
        // entries, so the resource folder is removed as well.
        File file = new File(CacheManager.cacheDir, "resource/old.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "{}".getBytes());
        Play.send("clean", null);
        assertEquals("{\"key\":\"clean\",\"data\":{\"clean\":\"OK!\"}}", Play.answer("clean").toString());
        assertEquals(0, new File(CacheManager.cacheDir).list().length);
    }

    @Test
    public void switchAccountLogsOutAndCoversTheGame() throws Exception {
        Play.guest();
        Play.send("switchAccount", null);
        assertEquals("{\"key\":\"switchAccount\"}", Play.answer("switchAccount").toString());
        // After the key-only switchAccount answer, the cover is put back over the game.
        Play.until("the cover", () -> cover() != null);
    }

    @Test
    public void eventReportIsTrackedOnceOrEachTimeByPointExt() {
        MainActivity main = Play.launch();
        // Each event is sent twice. tutorial_done has pointExt 0 and is tracked once, while gate
        // has pointExt 1 and is tracked both times.
        for (int i = 0; i < 2; i++) {
            Play.send("eventreport", "{\"einfo\":{\"type\":\"1\",\"key\":\"tutorial_done\",\"token\":\"42\",\"pointExt\":\"0\"}}");
            Play.send("eventreport", "{\"einfo\":{\"type\":\"1\",\"key\":\"gate\",\"token\":\"7\",\"pointExt\":\"1\"}}");
        }
        // The SDK's own gameEventReport, called with no role, is also tracked and adds gate=8 at
        // the end of the list.
        EventInfo gate = new EventInfo(); // the channel SDK's own call, with no role
        gate.setPointName("gate");
        gate.setPointValue("8");
        DorratiaHwOpenSDK.getInstance().gameEventReport(main, gate, null);
        List<String> tracked = new ArrayList<>();
        // Only the two test event names are kept, each paired with the value stored under its own
        // name.
        for (AppsFlyerLib.Event event : AppsFlyerLib.getInstance().events) {
            if (event.name.equals("tutorial_done") || event.name.equals("gate")) {
                tracked.add(event.name + "=" + event.values.get(event.name));
            }
        }
        assertEquals(List.of("tutorial_done=42", "gate=7", "gate=7", "gate=8"), tracked);
    }

    @Test
    public void cacheDownloadsIntoTheCacheAndSavesTheMd5List() throws Exception {
        Play.launch();
        Play.send("cache_setup", "{\"filename\":\"default.res.json\"}");
        assertEquals("{\"r\":1}", Play.answer("cache_setup").getJSONObject("data").toString());
        assertTrue(new File(CacheManager.cacheDir, "resource/default.res.json").isFile());
        // The URL carries host and query, yet the answer reports only the relative path
        // resource/config/game.json. The file is stored under preloadPath with scheme and host as
        // folders: https/cdn.example/...
        Play.send("res_update", "{\"url\":\"https://cdn.example/resource/config/game.json?v=3\"}");
        assertEquals("{\"url\":\"resource/config/game.json\",\"r\":1}",
                Play.answer("res_update").getJSONObject("data").toString().replace("\\/", "/"));
        File saved = new File(EgretNativeAndroid.current().config.preloadPath + "https/cdn.example/resource/config/game.json");
        assertTrue(Files.readString(saved.toPath()).contains("{"));

        // A game call on saveCallKey writes local_md5.json asynchronously, so the test polls until
        // the file exists and is non-empty.
        EgretNativeAndroid.current().callFromGame(GameSdkBridge.saveCallKey, "{\"a.json\":\"m1\"}");
        File md5 = new File(CacheManager.cacheDir, "resource/local_md5.json");
        Play.until("the md5 list", () -> md5.isFile() && md5.length() > 0);
        assertEquals("{\"a.json\":\"m1\"}", Files.readString(md5.toPath()));
    }

    @Test
    public void cacheIsGivenUpAfterFiveFailedWrites() throws Exception {
        Play.launch();
        // The cached file's place is taken by a folder that cannot be replaced, so every write fails.
        new File(CacheManager.cacheDir, "resource/config/game.json/keep").mkdirs();
        // Five res_update messages for the blocked path each get r 0. After the fifth, the shell
        // sends cache_change with r 0, and from then on even a different URL is answered with r 0.
        for (int i = 1; i <= 5; i++) {
            Play.send("res_update", "{\"url\":\"resource/config/game.json\"}");
            assertEquals(0, Play.answer("res_update").getJSONObject("data").getInt("r"));
        }
        assertEquals("{\"key\":\"cache_change\",\"data\":{\"r\":0}}", Play.answer("cache_change").toString());
        Play.send("res_update", "{\"url\":\"resource/a.json\"}");
        assertEquals("{\"url\":\"resource/a.json\",\"r\":0}",
                Play.answer("res_update").getJSONObject("data").toString().replace("\\/", "/"));
    }

    @Test
    public void surveyViewIsNotSupported() throws Exception {
        MainActivity main = Play.launch();
        Play.send("isSupportSurveyView", null);
        assertEquals("{\"key\":\"isSupportSurveyView\",\"data\":{\"data\":false}}", Play.answer("isSupportSurveyView").toString());
        // survey_view must send nothing to the game and start no activity, so the
        // isSupportSurveyView answer stays the only message sent.
        Play.send("survey_view", null);
        assertTrue(Play.sent().size() == 1 && started(main).isEmpty());
    }

    @Test
    public void exitGameAndBackAskThenFinish() {
        MainActivity main = Play.launch();
        // The back button shows a confirmation dialog, which is dismissed here. exit_game then
        // shows one whose action button finishes the screen.
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Play.send("exit_game", null);
        ShadowDialog.getLatestDialog().findViewById(Play.id("gowan_dialog_action")).performClick();
        Play.until("the game screen to close", main::isFinishing);
    }

    @Test
    public void bindLinksClipboardAndMeasureRequests() throws Exception {
        MainActivity main = Play.launch();
        Play.send("bind_account", null);
        assertEquals(AccountBindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Play.send("open_links", "{\"url\":\"https://cdn.example/sdk/help.html\"}");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://cdn.example/sdk/help.html", view.getDataString());
        Play.send("copy_clipboard_data", "{\"str\":\"GW-CODE-7\"}");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GW-CODE-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The answer's key is measure_width followed by measureIdx, giving measure_width2.
        // resultArr holds one width per string, and the longer string must measure wider.
        Play.send("measure_width", "{\"text\":[\"ab\",\"abcd\"],\"measureIdx\":2,\"fontSize\":20,\"bold\":true}");
        JSONArray widths = new JSONArray(Play.answer("measure_width2").getJSONObject("data").getString("resultArr"));
        assertTrue(widths.length() == 2 && widths.getDouble(0) > 0 && widths.getDouble(1) > widths.getDouble(0));
    }

    @Test
    public void theScreenIsKeptOnWhileTheGameIsInFront() {
        MainActivity main = Play.launch();
        // The wake lock is held while the game is resumed, released on pause, and held again on
        // resume.
        PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screen.isHeld());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertFalse(screen.isHeld());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(screen.isHeld());
    }

    @Test
    public void lowMemoryIsReportedOnce() throws Exception {
        MainActivity main = Play.launch();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1610612736 bytes divided by 1048576 gives 1536, reported as "1536.0M". Of the three trim
        // levels, only RUNNING_CRITICAL (15) sends a message, while RUNNING_LOW (10) and
        // RUNNING_MODERATE (5) send nothing.
        memory.availMem = 1610612736L;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        main.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        main.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        main.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        assertEquals(List.of("{\"key\":\"memoryToGame\",\"data\":{\"onLowMemory\":15,\"memSize\":1610612736,\"availMen\":\"1536.0M\"}}"), Play.sent());
    }

    @Test
    public void initLoginAndPayFailuresUploadAnErrorLog() throws Exception {
        Play.launch();
        // A channel reports a failed init and a failed login through the SDK's channel callback, and
        // the SDK a failed payment to its host, which tells the game.
        AldUserSDK.getInstance().mChannelCallback.onInitFinished(false);
        AldUserSDK.getInstance().mChannelCallback.onLoginFinish(false, null, null);
        GameSdkImpl.getInstance().mSdkCallback.onPayFinished(false, null);
        // A failed payment reaches the game as pay with resCode 0.
        assertEquals("{\"key\":\"pay\",\"data\":{\"resCode\":0}}", Play.sent().get(Play.sent().size() - 1));
        // Nobody is logged in, so the user center refuses the order.
        Play.send("pay", PayFlowTest.pay("gw_gems_60"));
        assertEquals("{\"resCode\":0}", Play.answer("pay").getJSONObject("data").toString());
        List<String> reports = new ArrayList<>();
        // Uploads are asynchronous, so the server log is re-filtered on each poll until exactly
        // four report entries are present. Each entry holds the JSON body after its first space.
        Play.until("four error logs", () -> {
            reports.clear();
            StubServer.log().stream().filter(e -> e.startsWith("https://report.example/client/report ")).forEach(reports::add);
            return reports.size() == 4;
        });
        List<Integer> types = new ArrayList<>();
        for (String entry : reports) {
            JSONObject log = new JSONObject(entry.substring(entry.indexOf(' ') + 1));
            assertEquals("1001", log.getString("game"));
            assertEquals("331.gw.1", log.getString("zone_key"));
            types.add(log.getInt("type"));
        }
        // The types are sorted before comparison because the order of the four uploads is not
        // fixed.
        types.sort(null);
        assertEquals(List.of(10001, 10002, 10004, 10005), types);
    }
}
