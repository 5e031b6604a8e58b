/*
 * Robolectric tests that start MainActivity against the stub server through Play and check the
 * shell's version threshold, version retries, order checks, pay-tap gap and cache path. setUp
 * restarts and empties the server and clears statics left by earlier tests. It then saves
 * ResourceDownloader's static httpClient, which tearDown puts back, so a client that one test
 * swaps in never reaches the next.
 */
package com.ixsanor.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.cybenia.user.iap.PayFlowTest;
import com.dorratia.cdk.DorratiaHwOpenSDK;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import stub.StubServer;

/**
 * The rules the shell's jobs rest on: the version's retries and threshold, the order's field
 * checks and the pay-tap gap, and where the cache may write.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /**
     * The downloader's own client, as found before each test; one test replaces it with a failing
     * one.
     */
    private OkHttpClient downloader;

    @Before
    public void setUp() throws Exception {
        Play.server();
        Play.fresh();
        // The field is static, so it is read with a null instance.
        downloader = (OkHttpClient) client().get(null);
    }

    @After
    public void tearDown() throws Exception {
        client().set(null, downloader);
    }

    /**
     * Reflective handle on ResourceDownloader's private static httpClient; renaming that field
     * makes every test fail in setUp with NoSuchFieldException.
     */
    static Field client() throws NoSuchFieldException {
        Field field = ResourceDownloader.class.getDeclaredField("httpClient");
        field.setAccessible(true);
        return field;
    }

    @Test
    public void versionBelowTheThresholdLoadsTheDevPageAndTheTestUserCenter() {
        StubServer.setVersion(4);
        Play.launch();
        assertEquals("https://dev.example/index_dev.html", EgretNativeAndroid.current().getGameUrl());
        // The user center's URL is read only after the game has asked for a login.
        Play.send("login", null);
        assertEquals("https://int-isp-dev.sdk-center.example", DorratiaHwOpenSDK.getInstance().getMainUrl());
    }

    @Test
    public void aFailedVersionRequestIsRetriedThreeTimesThenTheGameIsNotLoaded() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // The version server cannot be reached.
        client().set(null, downloader.newBuilder().addInterceptor(chain -> {
            asked.incrementAndGet();
            throw new IOException("unreachable");
        }).build());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Four requests are the first one plus three retries.
        Play.until("four requests", () -> asked.get() == 4);
        long now = SystemClock.uptimeMillis();
        // Play.until idles the main looper in 50 ms steps, so five more seconds of its clock pass
        // and show that no fifth request follows.
        Play.until("five seconds more", () -> SystemClock.uptimeMillis() > now + 5000);
        assertEquals(4, asked.get());
        // The bridge never got a game view, so the game did not load.
        assertNull(GameSdkBridge.egretNative);
    }

    @Test
    public void anOrderWithAMissingOrWrongField() {
        Play.launch();
        // First order: the sign field is cut out.
        Play.send("pay", PayFlowTest.pay("gw_gems_60").replace(",\"sign\":\"s\"", ""));
        // Second order: vipGrade is not a plain number.
        Play.send("pay", PayFlowTest.pay("gw_gems_60").replace("\"vipGrade\":\"0\"", "\"vipGrade\":\"VIP0\""));
        Play.send("pay", PayFlowTest.pay("gw_gems_60"));
        // Only the whole order reaches the user center, which refuses it: nobody is logged in.
        Play.answer("pay");
        long now = SystemClock.uptimeMillis();
        // A further second lets any late answer to the first two orders arrive before counting.
        Play.until("a second more", () -> SystemClock.uptimeMillis() > now + 1000);
        // Exactly one pay message to the game, the refusal of the whole order.
        assertEquals(1, Play.sent().stream().filter(m -> m.startsWith("{\"key\":\"pay\"")).count());
    }

    @Test
    public void payTapsLessThanASecondApartAreDropped() throws Exception {
        Play.guest();
        Play.send("pay", PayFlowTest.pay("gw_gems_60"));
        Play.send("pay", PayFlowTest.pay("gw_gems_330"));
        Thread.sleep(1000); // the gap is kept on the wall clock
        Play.send("pay", PayFlowTest.pay("gw_gems_1280"));
        // gw_gems_330 came less than a second after gw_gems_60 and is dropped; gw_gems_1280
        // follows the one-second sleep.
        Play.until("the second order", () -> StubServer.centerOrders().size() == 2);
        long now = SystemClock.uptimeMillis();
        Play.until("a second more", () -> SystemClock.uptimeMillis() > now + 1000);
        assertEquals(2, StubServer.centerOrders().size());
        assertTrue(StubServer.centerOrders().get(1).contains("gw_gems_1280"));
    }

    @Test
    public void theCacheLivesInEgretsPreloadLayoutAndKeepsWritesInside() throws Exception {
        Play.launch();
        String root = EgretNativeAndroid.current().config.preloadPath;
        assertEquals(root + "https/cdn.example/", CacheManager.cacheDir);
        // Resolved under cacheDir, root + "https/cdn.example/resource/../../index_dis.html" would
        // land at root + "https/index_dis.html", outside the cache.
        Play.send("res_update", "{\"url\":\"resource/../../index_dis.html\"}");
        assertEquals(0, Play.answer("res_update").getJSONObject("data").getInt("r"));
        assertFalse(new File(root, "https/index_dis.html").exists());
        // The refused write is not counted as a cache failure.
        assertEquals(0, CacheManager.failureCount);
    }
}
