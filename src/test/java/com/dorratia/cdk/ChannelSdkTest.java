/*
 * Tests the channel SDK's services under Robolectric, starting each test from Play.server() then
 * Play.fresh(). Role reports go out as gamereport messages through report(), and role() and
 * untilLevel() poll getRoleInfo until the user center shows the expected level. Device info and
 * game orders are checked against what StubServer recorded. The web activity and the manifest
 * meta-data lookup are driven directly on the Robolectric application.
 */
package com.dorratia.cdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.cdk.http.OkHttpUtils;
import com.dorratia.cdk.util.ManifestMetaDataUtil;
import com.ixsanor.gw.Play;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import stub.StubServer;

/**
 * The channel SDK's own services: role reports on the SDK server read back through the user
 * center, the user-center services it offers channel subclasses, and its web page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {

    @Before
    public void setUp() {
        Play.server();
        Play.fresh();
    }

    /**
     * Builds a gamereport message for the fixed role r1 on area 1, varying only the report type
     * and level. The area name is sent percent-encoded as S%201, and the user center hands it back
     * decoded as "S 1".
     */
    static void report(int type, int level) {
        Play.send("gamereport", "{\"type\":" + type + ",\"paramData\":{\"areaId\":\"1\",\"areaName\":\"S%201\","
                + "\"roleId\":\"r1\",\"roleName\":\"Bob\",\"roleLevel\":" + level + ",\"vipGrade\":1,\"moneyNum\":5,\"rolePower\":9}}");
    }

    /** The user center's answer on role r1 of server 1, as getRoleInfo hands it back. */
    static JSONObject role() throws Exception {
        // The reference stays null until a callback fires. A failure is turned into code -1 so the
        // wait below still ends, and the caller sees a nonzero code instead of waiting forever.
        AtomicReference<String> answer = new AtomicReference<>();
        DorratiaHwOpenSDK.getInstance().getRoleInfo("r1", "1", new OkHttpUtils.ICallBack() {
            @Override
            public void onSuccessful(Call call, String result) {
                answer.set(result);
            }

            @Override
            public void onFailure(Call call, String result) {
                answer.set("{\"code\":-1}");
            }
        });
        Play.until("the user center's answer", () -> answer.get() != null);
        return new JSONObject(answer.get());
    }

    /**
     * Every poll issues a fresh getRoleInfo request, and any code other than 0 keeps the wait
     * going. Checked exceptions from role() are rethrown as AssertionError because the polled
     * lambda cannot throw them.
     */
    static void untilLevel(int level) {
        Play.until("level " + level + " on the server", () -> {
            try {
                JSONObject role = role();
                return role.getInt("code") == 0 && role.getJSONObject("data").getInt("roleLevel") == level;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void roleReportsReachTheSdkServerAndTheUserCenterHandsThemBack() throws Exception {
        Play.guest();
        // Before any report, the user center answers role r1 with code 1.
        assertEquals(1, role().getInt("code")); // no such role yet
        report(2, 1);
        untilLevel(1);
        report(3, 2);
        untilLevel(2);
        report(4, 3);
        untilLevel(3);
        // Reports of type 7 and 6 are sent without waiting, and the answer read right after still
        // shows level 3 from the type 4 report.
        report(7, 4);
        report(6, 5);
        JSONObject role = role().getJSONObject("data");
        assertEquals(3, role.getInt("roleLevel"));
        assertEquals("S 1", role.getString("serverName"));
        assertEquals("Bob", role.getString("roleName"));
    }

    @Test
    public void deviceInfoAndGameOrdersReachTheUserCenter() throws Exception {
        Play.guest();
        AbstractSDK sdk = DorratiaHwOpenSDK.getInstance();
        sdk.addDeviceInfo();
        // Device info is sent asynchronously, so the test polls StubServer until an entry exists
        // for the logged-in open id.
        Play.until("the device on the user center", () -> StubServer.deviceInfo(sdk.getOpenId()) != null);
        JSONObject device = new JSONObject(StubServer.deviceInfo(sdk.getOpenId()));
        assertEquals("1001/gw/331/1", device.get("gameId") + "/" + device.get("snKey") + "/" + device.get("zoneKey") + "/" + device.get("tsKey"));
        // The system field must split on "|" into exactly three parts.
        assertTrue(device.has("mac") && device.getString("system").split("\\|").length == 3);

        AtomicReference<JSONObject> order = new AtomicReference<>();
        // On fail the callback stores an empty object, which ends the wait, but the cpOrderId
        // lookup below then throws.
        sdk.getCreateGameOrder(new JSONObject().put("productId", "gw_gems_60"), new ICreateOrderCallback() {
            @Override
            public void success(JSONObject data) {
                order.set(data);
            }

            @Override
            public void fail() {
                order.set(new JSONObject());
            }
        });
        Play.until("the game order", () -> order.get() != null);
        // The first order the user center kept must carry the same cpOrderId that the callback
        // received.
        JSONObject kept = new JSONObject(StubServer.centerOrders().get(0));
        assertEquals(kept.getString("cpOrderId"), order.get().getString("cpOrderId"));
        assertEquals("gw_gems_60", kept.getString("productId"));
    }

    @Test
    public void webPageShowsItsTitleClosesAndAsksOnCertificateErrors() {
        Application app = RuntimeEnvironment.getApplication();
        MyWebActivity.start(app, "https://cdn.example/sdk/help.html");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // start is called with the application context, and Android needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity from outside an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MyWebActivity page = Robolectric.buildActivity(MyWebActivity.class, intent).setup().get();
        // The ids written in the committed R name the shipped layout's views.
        assertEquals(R.layout.htsd_web_activity, app.getResources().getIdentifier("htsd_web_activity", "layout", app.getPackageName()));
        WebView web = page.findViewById(R.id.htsd_wv);
        assertEquals("https://cdn.example/sdk/help.html", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand, and after it
        // the title view must show the WebView's title.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://cdn.example/sdk/help.html");
        assertEquals(web.getTitle(), ((TextView) page.findViewById(R.id.htsd_title)).getText().toString());

        AtomicBoolean proceeded = new AtomicBoolean();
        // Only proceed is overridden. The dialog must be showing before anything proceeds, and
        // proceed runs only after the positive button is clicked and the main looper is idled.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded.set(true);
            }
        }, null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Certificate error", shadowOf(ask).getTitle().toString());
        assertTrue(!proceeded.get() && ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(proceeded.get());

        ImageView close = page.findViewById(R.id.htsd_close);
        assertEquals(R.drawable.cdk_delete, shadowOf(close.getDrawable()).getCreatedFromResId());
        // Clicking the close icon finishes the activity.
        close.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void manifestMetaDataGivesNullForAKeyOrAScreenThatDeclaresNone() {
        Application app = RuntimeEnvironment.getApplication();
        // The application declares ALD_GAME_MAIN_ACTIVITY but not ALD_GAME_LOGO, which gives null.
        // The web activity declares no meta-data, so the same key looked up there also gives null.
        assertEquals("com.ixsanor.gw.MainActivity", ManifestMetaDataUtil.getMetaDataInApplication(app, "ALD_GAME_MAIN_ACTIVITY"));
        assertNull(ManifestMetaDataUtil.getMetaDataInApplication(app, "ALD_GAME_LOGO"));
        MyWebActivity.start(app, "https://cdn.example/sdk/help.html");
        MyWebActivity page = Robolectric.buildActivity(MyWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertNull(ManifestMetaDataUtil.getMetaDataInActivity(page, "ALD_GAME_MAIN_ACTIVITY"));
    }
}
