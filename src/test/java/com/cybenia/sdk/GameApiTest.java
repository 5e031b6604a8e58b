/*
 * Drives the game-facing calls of AldGameManger under Robolectric and checks what each call shows,
 * sends or hands back: the exit prompt, role reports, the uid, the head portrait picker and the
 * review screens. setUp resets the server through Play, empties the recorded AppsFlyer events and
 * drops the role held in AldTempData, so reports and events from an earlier test cannot satisfy a
 * later assertion. Waits go through Play.until with a label. Three helpers read the outcome:
 * lastEvent parses the stored role's last event, eventNames lists AppsFlyer event names, and
 * logged scans the AldSDK log tag.
 */
package com.cybenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.appsflyer.AppsFlyerLib;
import com.cybenia.common.util.Utils;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.sdk.model.RoleData;
import com.cybenia.thirdsdk.Ald331SDK;
import com.cybenia.thirdsdk.AldReview;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.distribute.IAldThird;
import com.cybenia.user.distribute.IGoogle;
import com.cybenia.user.view.activity.CameraAndPhotoSelector;
import com.ixsanor.gw.MainActivity;
import com.ixsanor.gw.Play;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.StubServer;

/** The SDK's calls a game makes through AldGameManger: exit, role reports and their events, uid, portrait, review. */
@RunWith(RobolectricTestRunner.class)
public class GameApiTest {

    /**
     * A process-wide singleton, so every test in the class drives the same instance and relies on
     * setUp for a clean start.
     */
    private final AldGameManger sdk = AldGameManger.getInstance();

    @Before
    public void setUp() {
        Play.server();
        AppsFlyerLib.getInstance().events.clear();
        // Clears the role an earlier test left in the shared temp data, so each test reports only
        // the role it builds itself.
        AldTempData.getInstance().roleData = null;
    }

    @Test
    public void exitPromptReportsConfirmAndCancel() {
        // Collects each onExit flag in call order, so the assertion can tell which button produced
        // which value.
        List<Boolean> exits = new ArrayList<>();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback set the flag; exit is only tried after
        // init has reported success.
        boolean[] ready = new boolean[1];
        sdk.init(game, new AldGameManger.SDKCallback() {
            public void onInitFinished(boolean ok) {
                ready[0] = ok;
            }

            public void onLoginFinished(boolean ok, AldUserData data) {
            }

            public void onPayFinished(boolean ok, OrderInfo order) {
            }

            public void onExit(boolean exit) {
                exits.add(exit);
            }

            public void onLogout() {
            }
        });
        Play.until("init", () -> ready[0]);
        // The first prompt is cancelled and must report false; the second is confirmed and must
        // report true, giving [false, true].
        sdk.exit(game);
        ShadowDialog.getLatestDialog().findViewById(Play.id("gowan_dialog_cancel")).performClick();
        sdk.exit(game);
        ShadowDialog.getLatestDialog().findViewById(Play.id("gowan_dialog_action")).performClick();
        assertEquals(List.of(false, true), exits);
        // After the confirm, the latest dialog must also be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void roleReportsReachServerAndAppsFlyer() throws Exception {
        // The uid the SDK exposes must equal the snOpenId in the data of the login answer.
        MainActivity main = Play.guest();
        String uid = Play.answer("login").getJSONObject("data").getString("snOpenId");
        assertEquals(uid, sdk.getUid());
        // One role object serves all four reports; only its level changes, from 1 to 2, before the
        // level-up.
        RoleData role = new RoleData();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setServerId("s1");
        role.setServerName("One");
        role.setRoleLevel("1");
        sdk.roleCreate(main, role);
        // Each report is confirmed by waiting until the stored role's last_event reads the
        // matching name: add, then login, then level.
        Play.until("role/add", () -> lastEvent().equals("add"));
        sdk.roleLogin(main, role);
        Play.until("role/login, 2 s later", () -> lastEvent().equals("login"));
        role.setRoleLevel("2");
        sdk.roleLevelUp(main, role);
        Play.until("role/level", () -> lastEvent().equals("level"));
        // Logout is not awaited; the checks below read only what the earlier reports stored.
        sdk.roleLogout(main, role);
        // The reports update one stored record rather than adding rows, so there is a single role
        // carrying the login uid and the raised level 2.
        JSONObject stored = new JSONObject(StubServer.roles().get(0));
        assertEquals(uid, stored.getString("user_id"));
        assertEquals("2", stored.getString("role_level"));
        assertEquals(1, StubServer.roles().size());
        // containsAll allows other AppsFlyer events; only the create and login events are
        // required.
        assertTrue(eventNames().containsAll(List.of("createdRole", "loginRole")));
    }

    /**
     * Returns the last_event of the first stored role, or an empty string before any role is
     * stored.
     */
    private static String lastEvent() {
        List<String> roles = StubServer.roles();
        // The regex keeps the word characters inside "last_event":"…", so a record containing
        // "last_event":"login" yields login. If the key is absent, replaceAll leaves the whole
        // record, which never equals an event name.
        return roles.isEmpty() ? "" : roles.get(0).replaceAll(".*\"last_event\":\"(\\w+)\".*", "$1");
    }

    /**
     * Names of the AppsFlyer events recorded since setUp emptied the list, in recording order.
     */
    private static List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (AppsFlyerLib.Event event : AppsFlyerLib.getInstance().events) {
            names.add(event.name);
        }
        return names;
    }

    @Test
    public void headPortraitGivesTheChosenImage() {
        MainActivity main = Play.launch();
        Uri[] chosen = new Uri[1];
        sdk.headPortrait(uri -> chosen[0] = uri);
        // The SDK starts the selector for a result from the game activity; the test builds that
        // selector itself from the captured intent.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        CameraAndPhotoSelector selector = Robolectric.buildActivity(CameraAndPhotoSelector.class, open.intent).setup().get();
        // The media read permission is granted before the click, and the next activity the
        // selector starts for a result is taken as the picker.
        shadowOf(selector.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        selector.findViewById(Play.id("ald_selector_photo")).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(selector).getNextStartedActivityForResult();
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The picker returns the image as the intent's data, after which the selector must finish
        // with a result.
        shadowOf(selector).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(selector.isFinishing());
        // The selector's result code and intent are handed to the game activity by hand, and the
        // game activity passes the image on to the callback.
        shadowOf(main).receiveResult(open.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals(image, chosen[0]);
    }

    @Test
    public void headPortraitFromTheCameraOnceItIsAllowed() {
        MainActivity main = Play.launch();
        // Starts out non-null, so the final assertNull proves the callback ran with null rather
        // than never running.
        Uri[] chosen = {Uri.EMPTY};
        sdk.headPortrait(uri -> chosen[0] = uri);
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        CameraAndPhotoSelector selector = Robolectric.buildActivity(CameraAndPhotoSelector.class, open.intent).setup().get();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an app for ACTION_IMAGE_CAPTURE so that the capture intent resolves in the
        // package manager.
        shadowOf(selector.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(selector.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        selector.findViewById(Play.id("ald_selector_camera")).performClick();
        // The test grants exactly the permissions the camera click asked for, then answers that
        // request.
        ShadowActivity.PermissionsRequest asked = shadowOf(selector).getLastRequestedPermission();
        shadowOf(selector).getNextStartedActivityForResult(); // the system's permission dialog
        shadowOf(selector.getApplication()).grantPermissions(asked.requestedPermissions);
        // Supplies one PERMISSION_GRANTED for each requested permission, so the results array
        // matches the permissions array in length.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        selector.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // The capture intent is started only after the permissions come back granted.
        ShadowActivity.IntentForResult shot = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // A camera app that answers with extras but no thumbnail and no picture address.
        shadowOf(selector).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("mode", 1));
        assertTrue(selector.isFinishing());
        shadowOf(main).receiveResult(open.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // With neither a thumbnail nor an address in the answer, the callback receives null
        // instead of an image.
        assertNull(chosen[0]);
    }

    @Test
    public void reviewIsGooglesWhenInitSaysSo() {
        MainActivity main = Play.launch();
        // With the default init answer, a review request from the game goes to Google's in-app
        // review, which is detected through its log line.
        Play.send("openGooglePlayInappReview", null);
        Play.until("Google's review", () -> logged("GoogleReviews review flow finished"));
        // Google's review must start no activity from the game, neither the store nor the SDK's
        // own screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void reviewScreenSendsFourStarsToTheStore() {
        // An init cfg with show_appraise set to 1 makes launchReviewFlow open the SDK's own
        // AldReview screen.
        StubServer.setInit("{\"cfg\":{\"show_appraise\":1}}");
        MainActivity main = Play.launch();
        sdk.launchReviewFlow(main);
        AldReview review = Play.open(main, AldReview.class);
        review.onWindowFocusChanged(true);
        review.findViewById(Play.id("ald_review_star4")).performClick();
        review.findViewById(Play.id("ald_review_submit")).performClick();
        // Four stars followed by submit sends the user to this package's Play Store page through
        // the vending app, and the review screen closes.
        Intent store = shadowOf(review).getNextStartedActivity();
        assertEquals("market://details?id=com.ixsanor.gw", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(review.isFinishing());
    }

    @Test
    public void reviewScreenShowsOncePerVersionOrWeek() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IGoogle google = AldUserSDK.getInstance().mThirdsSDKManager.googleSDK;
        // The first call shows the review screen; an immediate second call shows nothing.
        google.review(false, game);
        assertEquals(AldReview.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        google.review(false, game);
        assertNull("again at once", shadowOf(game).getNextStartedActivity());
        // A week is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. Moving the stored time back by that
        // amount opens the gate again.
        long week = 7L * 24 * 60 * 60 * 1000;
        Utils.SpUtils.setLongValue(game, "ald_review_TimeKey", System.currentTimeMillis() - week);
        google.review(false, game);
        assertTrue("a week later", shadowOf(game).getNextStartedActivity() != null);
        // A stored version of 0 counts as a new version, which also opens the gate.
        Utils.SpUtils.setIntValue(game, "ald_review_version", 0);
        google.review(false, game);
        assertTrue("a new version", shadowOf(game).getNextStartedActivity() != null);
        // Once a review has been submitted, even a new version keeps the screen closed.
        Utils.SpUtils.setBooleanValue(game, "ald_review_submit", true);
        Utils.SpUtils.setIntValue(game, "ald_review_version", 0);
        google.review(false, game);
        assertNull("a new version after a review", shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void ruStoreReviewLaunches() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Keeps the current channel and swaps in the 331 SDK, so that goAsodesk runs its RuStore
        // review. finally restores the kept channel for later tests in the same process.
        IAldThird channel = AldUserSDK.getInstance().mThirdsSDKManager.thirdSDK;
        AldUserSDK.getInstance().mThirdsSDKManager.thirdSDK = Ald331SDK.getInstance();
        try {
            sdk.goAsodesk(game);
            Play.until("RuStore's review", () -> logged("rustore-Asodesk弹出成功"));
        } finally {
            AldUserSDK.getInstance().mThirdsSDKManager.thirdSDK = channel;
        }
    }

    /**
     * True when any AldSDK log entry's message equals the text exactly.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AldSDK")) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
