/*
 * Runs the SDK's init and login jobs end to end: init settings and the notice dialog, auto-login
 * of a saved account, silent guest login, guest, Qoo and Google sign-in with the consent rule,
 * account and password login, registration and its credentials picture, password reset by email,
 * account deletion, logout and switching accounts. setUp fixes the device id and clears the
 * session, login flags, saved accounts and recorded AppsFlyer events, because all of these live in
 * singletons or in storage that outlive a single test. Most tests start the game with Play.launch
 * or Play.guest and send the game's login message through openLogin. They then act on the opened
 * LoginActivity with tap, view and text, and read the result from Play.answer.
 */
package com.cybenia.user.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.cybenia.api.ApiClient;
import com.cybenia.api.ApiClientAccount;
import com.cybenia.common.model.InitResultInfo;
import com.cybenia.common.module.advert.AdvertSdkObserverApi;
import com.cybenia.common.module.advert.conts.AdvertStatusEnum;
import com.cybenia.common.util.Utils;
import com.cybenia.sdk.AldGameManger;
import com.cybenia.sdk.AldTempData;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.UserInfo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.ixsanor.gw.MainActivity;
import com.ixsanor.gw.Play;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import stub.StubServer;

/** The SDK's init and login jobs, run from the game's login message on the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Play.server();
        // A fixed ANDROID_ID keeps the device id the same across runs and across starts within one
        // test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        AldUserInitData.getInstance().mSession = null;
        AldUserInitData.getInstance().initResult = null;
        AldTempData tempData = AldTempData.getInstance();
        // One chained assignment clears all five login flags.
        tempData.isLogin = tempData.isLogout = tempData.isSwitchAccountLogin = tempData.isSwitchAccountLoginSuccess = tempData.isSwitchThirdAccount = false;
        tempData.user = null;
        Utils.UserFileUtil files = Utils.UserFileUtil.getInstance(RuntimeEnvironment.getApplication());
        // Saved accounts persist in storage, so they are deleted; otherwise the auto-login could
        // pick up an account from an earlier test.
        for (UserInfo user : files.getUsers()) {
            files.deleteUser(user, RuntimeEnvironment.getApplication());
        }
        // Cleared so that afEvent sees only the events sent by the current test.
        AppsFlyerLib.getInstance().events.clear();
    }

    @Test
    public void initFillsTheSettingsAndShowsTheNotice() {
        // Each cfg key is checked against the matching InitResultInfo field on the next lines; the
        // notice block becomes the dialog's title.
        StubServer.setInit("{\"cfg\":{\"show_float_view\":1,\"silent_login\":1,\"cut_pay\":1,\"show_appraise\":1,"
                + "\"pay_types\":{\"razer\":1}},\"notice\":{\"title\":\"Maintenance\",\"content\":\"Tonight\"}}");
        main = Play.launch();
        InitResultInfo info = InitResultInfo.getInstance();
        assertTrue(info.showFloatView && info.silentLogin && info.cutPay);
        assertEquals(1, info.show_appraise);
        assertTrue(info.payTypes.has("razer"));
        assertEquals("https://api.sdk.example/", info.webPay);
        assertEquals("https://cdn.example/sdk/agreement.html", AldUserInitData.getInstance().initResult.getAgreementUrl());
        assertEquals("Maintenance", text(ShadowDialog.getLatestDialog(), "gowan_dialog_title"));
        assertTrue(afEvent("sdk initialization complete"));
    }

    @Test
    public void initWithoutPageUrlsStillCompletes() {
        // A null urls block must still let init finish and report its completion event.
        StubServer.setInit("{\"cfg\":{\"urls\":null}}");
        main = Play.launch();
        assertTrue(afEvent("sdk initialization complete"));
    }

    @Test
    public void theSavedAccountLogsInByItself() throws Exception {
        main = Play.launch();
        String uid = savedAccount("Saveduser1", "secret12");
        LoginActivity login = openLogin();
        // The auto-login answers the game with the saved account's id as snOpenId, without any
        // tap.
        assertEquals(uid, Play.answer("login").getJSONObject("data").getString("snOpenId"));
        Play.until("the login screen to close", login::isFinishing);
    }

    @Test
    public void changeAccountStopsTheAutoLoginAndOpensTheAccountScreen() throws Exception {
        main = Play.launch();
        savedAccount("Saveduser2", "secret12");
        LoginActivity login = openLogin();
        // Changing account stops the auto-login and fills the account form from the saved account.
        tap(login, "gowan_login_auto_change_account");
        assertEquals("Saveduser2", text(login, "ald_login_account_username"));
        assertEquals("secret12", text(login, "ald_login_account_password"));
        // The other-login button leads back to the main screen, which is recognised by its guest
        // button.
        tap(login, "ald_toher_login");
        assertNotNull(find(login, "ald_login_account_fast_guest"));
    }

    @Test
    public void silentLoginMakesAGuestWhoIsAskedToBindWhenBack() throws Exception {
        StubServer.setInit("{\"cfg\":{\"silent_login\":1}}");
        main = Play.launch();
        openLogin();
        // The silent login creates a guest without any tap; its id is kept for comparison after
        // the restart.
        String guest = Play.answer("login").getJSONObject("data").getString("snOpenId");
        AldUserInitData.getInstance().mSession = null; // the next start
        LoginActivity again = openLogin();
        assertEquals(guest, Play.answer("login").getJSONObject("data").getString("snOpenId"));
        // On the second start the same guest logs in, and the bind screen follows on its own.
        Play.until("the bind screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(AccountBindActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestLoginWaitsForConsent() throws Exception {
        main = Play.launch();
        LoginActivity login = openLogin();
        tap(login, "ald_login_account_fast_guest");
        // Without the privacy box ticked, the guest login stops at a toast.
        assertEquals("Please read and agree to the Privacy Policy", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(login, "ald_privacy_policy_checkbox")).setChecked(true);
        tap(login, "ald_login_account_fast_guest");
        // After consent, the guest session records loginType 9.
        assertEquals(9, loggedIn().loginType);
    }

    @Test
    public void guestLoginWithTheServerDownLeavesTheScreenUp() throws Exception {
        main = Play.launch();
        LoginActivity login = openLogin();
        ((CheckBox) view(login, "ald_privacy_policy_checkbox")).setChecked(true);
        // With the oauth endpoint down the guest request fails; the login screen must not finish.
        StubServer.setDown("user/oauth");
        tap(login, "ald_login_account_fast_guest");
        Play.until("the request to end", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void qooLoginWaitsForConsent() throws Exception {
        main = Play.launch();
        Field config = Utils.ConfigUtil.class.getDeclaredField("config");
        config.setAccessible(true);
        // getChannelId is called first so that the private config field holds loaded properties
        // before CHANNEL_ID is overridden.
        Utils.ConfigUtil.getChannelId(main);
        ((Properties) config.get(null)).setProperty("CHANNEL_ID", "345"); // the app as built for channel 345
        try {
            LoginActivity login = openLogin();
            assertEquals(View.VISIBLE, view(login, "ald_login_account_fast_qoo").getVisibility());
            tap(login, "ald_login_account_fast_qoo");
            assertEquals("Please read and agree to the Privacy Policy", ShadowToast.getTextOfLatestToast());
        } finally {
            // Clearing the static field in finally keeps the channel override out of later tests
            // even when an assertion fails.
            config.set(null, null);
        }
    }

    @Test
    public void googleSignInLogsInAndIsKeptForTheNextStart() throws Exception {
        main = Play.launch();
        // Signing out makes the Google button start a sign-in for result instead of reusing an
        // account.
        GoogleSignIn.getClient(main, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        LoginActivity login = openLogin();
        ((CheckBox) view(login, "ald_privacy_policy_checkbox")).setChecked(true);
        tap(login, "ald_login_account_fast_google");
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g-1").putExtra("idToken", "tok"));
        String uid = Play.answer("login").getJSONObject("data").getString("snOpenId");
        // A Google login records loginType 3.
        assertEquals(3, AldUserInitData.getInstance().mSession.loginType);
        AldUserInitData.getInstance().mSession = null; // the next start: the kept Google account logs in
        openLogin();
        assertEquals(uid, Play.answer("login").getJSONObject("data").getString("snOpenId"));

        List<Integer> signedOut = new ArrayList<>();
        // Logout reports its result code once the main looper runs; a single 0 is expected.
        AldUserSDK.getInstance().mThirdsSDKManager.googleSDK.logout(main, result -> signedOut.add(result.code));
        shadowMainLooper().idle();
        assertEquals(List.of(0), signedOut);
    }

    @Test
    public void onlyALoginOnTheDayAfterRegisteringIsANextDayLogin() {
        main = Play.guest();
        com.cybenia.user.Session session = AldUserInitData.getInstance().mSession;
        long now = System.currentTimeMillis() / 1000;
        // reg_time is in seconds: 33 × 86400 − 3600 = 2,847,600 s ago, which is not a next-day
        // login.
        session.reg_time = now - 33 * 24 * 3600 + 3600; // the 33rd day
        AdvertSdkObserverApi.getInstance().notifyAdvertReport(main, AdvertStatusEnum.SDK_LOGIN, null);
        // 30 h = 108,000 s ago falls on the day after registering, so only this report counts, and
        // exactly one next_day_login is expected.
        session.reg_time = now - 30 * 3600; // the 2nd day
        AdvertSdkObserverApi.getInstance().notifyAdvertReport(main, AdvertStatusEnum.SDK_LOGIN, null);
        Play.until("the next-day login", () -> afEvent("next_day_login"));
        assertEquals(1, AppsFlyerLib.getInstance().events.stream().filter(e -> e.name.equals("next_day_login")).count());
    }

    @Test
    public void accountLoginShowsTheServersMessageAndFillsFromSavedAccounts() throws Exception {
        main = Play.launch();
        register("Pwduser1", "secret12");
        LoginActivity login = openLogin();
        tap(login, "ald_login_account_fast_register");
        tap(login, "ald_existing_account");
        EditText password = view(login, "ald_login_account_password");
        ((EditText) view(login, "ald_login_account_username")).setText("Pwduser1");
        password.setText("wrong123");
        tap(login, "ald_login_pwd_confirm");
        // The wrong password is refused with the server's own message shown as a toast.
        Play.until("the server's message", () -> "Wrong password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The eye toggle switches the field to a visible-password input type and a transformation
        // that shows the characters.
        tap(login, "ald_login_pwd_isshow_iv");
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        password.setText("secret12");
        tap(login, "ald_login_pwd_confirm");
        Play.answer("login");
        // Only a successful login saves the account, so exactly one saved user is expected.
        Play.until("the account saved", () -> Utils.UserFileUtil.getInstance(main).getUsers().size() == 1);

        LoginActivity again = openLogin();
        tap(again, "gowan_login_auto_change_account");
        ((EditText) view(again, "ald_login_account_username")).setText("");
        tap(again, "ald_login_pwd_account_select");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(Play.id("gowan_login_select_list_view"));
        shadowOf(list).performItemClick(0);
        assertEquals("Pwduser1", text(again, "ald_login_account_username"));
        assertEquals("secret12", text(again, "ald_login_account_password"));
        tap(again, "ald_login_pwd_account_select");
        // The clear icon in the first row asks for confirmation; confirming removes the account
        // from storage and from the list.
        list.getChildAt(0).findViewById(Play.id("gowan_login_select_account_clear")).performClick();
        ShadowDialog.getLatestDialog().findViewById(Play.id("gowan_dialog_action")).performClick();
        assertEquals(0, Utils.UserFileUtil.getInstance(main).getUsers().size());
        assertEquals(0, list.getCount());
    }

    @Test
    public void registrationLogsInAndSavesTheCredentialsPicture() throws Exception {
        main = Play.launch();
        LoginActivity login = openLogin();
        tap(login, "ald_login_account_fast_register");
        String name = text(login, "ald_login_account_username");
        // A generated name is an uppercase letter followed by seven uppercase letters or digits,
        // for example "A1B2C3D4"; the password is eight lowercase letters or digits.
        assertTrue(name, name.matches("[A-Z][A-Z0-9]{7}") && text(login, "ald_register_account_password").matches("[a-z0-9]{8}"));
        ((CheckBox) view(login, "ald_privacy_policy_checkbox")).setChecked(true);
        tap(login, "ald_register_account_register");
        assertEquals(name, loggedIn().userName);
        Play.until("the picture's toast", () -> "A picture of your account and password was saved to the album"
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void registrationSaysSoWhenThePictureCannotBeSaved() throws Exception {
        main = Play.launch();
        LoginActivity login = openLogin();
        tap(login, "ald_login_account_fast_register");
        ((CheckBox) view(login, "ald_privacy_policy_checkbox")).setChecked(true);
        // Registering UnwritableAlbum under the MediaStore authority makes saving the picture fail
        // after its row is inserted.
        Robolectric.setupContentProvider(UnwritableAlbum.class, MediaStore.AUTHORITY);
        tap(login, "ald_register_account_register");
        loggedIn();
        // Login still succeeds; only the picture fails, and the toast asks the user to note the
        // credentials down.
        Play.until("the picture's toast", () -> ("No permission to save pictures: your account and password were not saved"
                + " to the album. Please note them down.").equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void forgottenPasswordIsResetByEmail() throws Exception {
        main = Play.launch();
        String uid = register("Mailuser1", "secret12");
        // The email is bound through the API with the mailed code, so the reset can look the
        // account up by that address.
        Play.call(cb -> ApiClient.getInstance().apiSendEmail("m1@mail.example", ApiClient.SendEmailType.bind_mail, uid, cb));
        Play.call(cb -> ApiClientAccount.getInstance().bindMail("m1@mail.example", Integer.parseInt(uid), "secret12",
                StubServer.lastCode("m1@mail.example"), cb));
        LoginActivity login = openLogin();
        tap(login, "ald_login_account_fast_register");
        tap(login, "ald_existing_account");
        tap(login, "gowan_login_account_forget_password");
        ((EditText) view(login, "ald_forget_1_account_edt")).setText("m1@mail.example");
        tap(login, "ald_forget_account_btn");
        tap(login, "ald_forget_2_get_code");
        // Two mails are expected: the bind mail and the reset code.
        Play.until("the code mailed and the answer taken", () -> StubServer.outbox().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) view(login, "ald_forget_2_verity_code_edt")).setText(StubServer.lastCode("m1@mail.example"));
        tap(login, "ald_forget_2_verity_confirm");
        Play.until("the new password step", () -> find(login, "ald_forget_3_updatepwd_pwd1") != null);
        ((EditText) view(login, "ald_forget_3_updatepwd_pwd1")).setText("newpass1");
        ((EditText) view(login, "ald_forget_3_updatepwd_pwd2")).setText("newpass1");
        tap(login, "ald_forget_3_confirm_btn");
        Play.until("the account screen", () -> find(login, "ald_login_pwd_confirm") != null);
        // The reset returns to the account form, prefilled with the email and the new password.
        assertEquals("m1@mail.example", text(login, "ald_login_account_username"));
        assertEquals("newpass1", text(login, "ald_login_account_password"));
        tap(login, "ald_login_pwd_confirm");
        assertEquals(uid, Play.answer("login").getJSONObject("data").getString("snOpenId"));
    }

    @Test
    public void theLoggedInAccountIsDeleted() throws Exception {
        main = Play.launch();
        savedAccount("Deluser1", "secret12");
        openLogin();
        Play.answer("login");
        LoginActivity again = openLogin();
        tap(again, "gowan_login_auto_change_account");
        tap(again, "ald_delete_account");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm, "gowan_dialog_content").contains("Deluser1"));
        confirm.findViewById(Play.id("gowan_dialog_action")).performClick();
        Play.until("the toast", () -> "Account deleted".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After deletion the server refuses the old credentials with code 1, the same code as an
        // unknown account.
        assertEquals(1, new JSONObject(Play.call(cb -> ApiClient.getInstance().login("Deluser1", "secret12", cb))).getInt("code"));
    }

    @Test
    public void logoutTellsTheGameAndTheNextLoginStartsOnTheMainScreen() throws Exception {
        main = Play.guest();
        register("Nextuser1", "secret12");
        Play.send("switchAccount", null);
        Play.answer("switchAccount");
        // After the switchAccount message is answered, the next login opens on the main screen,
        // which is recognised by its guest button.
        AldGameManger.getInstance().switchAccount(main);
        LoginActivity again = Play.open(main, LoginActivity.class);
        assertNotNull(find(again, "ald_login_account_fast_guest"));
        tap(again, "ald_login_account_fast_register");
        tap(again, "ald_existing_account");
        ((EditText) view(again, "ald_login_account_username")).setText("Nextuser1");
        ((EditText) view(again, "ald_login_account_password")).setText("secret12");
        tap(again, "ald_login_pwd_confirm");
        assertEquals("Nextuser1", loggedIn().userName);
    }

    @Test
    public void switchAccountScreenLogsInAnotherAccountOrGoogle() throws Exception {
        main = Play.guest();
        String uid = register("Swuser1", "secret12");

        SwitchAccountActivity switcher = Robolectric.buildActivity(SwitchAccountActivity.class).setup().get();
        tap(switcher, "ald_switch_account_account_login");
        LoginActivity accountScreen = Play.open(switcher, LoginActivity.class);
        ((EditText) view(accountScreen, "ald_login_account_username")).setText("Swuser1");
        ((EditText) view(accountScreen, "ald_login_account_password")).setText("secret12");
        Play.send("noop", null); // the game's messages are looked for from here on
        tap(accountScreen, "ald_login_pwd_confirm");
        assertEquals(uid, Play.answer("login").getJSONObject("data").getString("snOpenId"));

        GoogleSignIn.getClient(main, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        SwitchAccountActivity google = Robolectric.buildActivity(SwitchAccountActivity.class).setup().get();
        ((CheckBox) view(google, "ald_switch_account_check")).setChecked(true);
        tap(google, "ald_switch_account_google");
        Intent signIn = shadowOf(google).getNextStartedActivityForResult().intent;
        Play.send("noop", null);
        // The sign-in result on the switch screen answers the game's pending switchAccount
        // message, and a new login message is then answered with the Google session.
        shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g-2").putExtra("idToken", "tok"));
        Play.answer("switchAccount");
        Play.send("login", null);
        Play.answer("login");
        assertEquals(3, AldUserInitData.getInstance().mSession.loginType);
        assertTrue(google.isFinishing());
    }

    @Test
    public void privacyPolicyIsPagedAndClosedWithOk() {
        main = Play.launch();
        LoginActivity login = openLogin();
        tap(login, "ald_privacy_policy");
        PrivacyPolicyActivity policy = Play.open(login, PrivacyPolicyActivity.class);
        // Focus is given before reading the text, as the activity would receive it on screen.
        policy.onWindowFocusChanged(true);
        String first = text(policy, "ald_privacy_policy_txt");
        assertTrue(first, first.startsWith("Privacy Policy"));
        tap(policy, "ald_privacy_policy_right_arrow");
        String second = text(policy, "ald_privacy_policy_txt");
        // The right arrow must show a page that is neither empty nor the same as the first.
        assertFalse(second.isEmpty() || second.equals(first));
        tap(policy, "ald_privacy_policy_enter");
        assertTrue(policy.isFinishing());
    }

    /** The device's media store with its storage unavailable: it takes a picture's row but opens no file for it. */
    public static class UnwritableAlbum extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Rows are accepted with id 1, but ContentProvider's default openFile throws
            // FileNotFoundException, so no picture data can be written.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private LoginActivity openLogin() {
        // The login message starts the login screen; the wait ends once an activity has been
        // started from the game's screen.
        Play.send("login", null);
        Play.until("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        return Play.open(main, LoginActivity.class);
    }

    /** The session the game's login message was sent for. */
    private static com.cybenia.user.Session loggedIn() {
        // The pending login message is answered first, so the session returned is the one that was
        // sent to the game.
        Play.answer("login");
        return AldUserInitData.getInstance().mSession;
    }

    private static boolean afEvent(String name) {
        return AppsFlyerLib.getInstance().events.stream().anyMatch(e -> e.name.equals(name));
    }

    /** A server account, and the account saved as a login saves it; the next start reads it back. */
    private static String savedAccount(String name, String password) throws Exception {
        String answer = Play.call(cb -> ApiClient.getInstance().register(name, password, cb));
        // Saving with mode 1 and the decrypted answer fills AldTempData.user, whose sessionId is
        // returned; the session is then cleared so the next openLogin behaves like a fresh start.
        ApiClient.getInstance().saveDataInDB(1, name, password, ApiClient.getInstance().decryptResponseResult(answer));
        AldUserInitData.getInstance().mSession = null;
        return String.valueOf(AldTempData.getInstance().user.sessionId);
    }

    /** A server account; returns its user id. */
    private static String register(String name, String password) throws Exception {
        String answer = Play.call(cb -> ApiClient.getInstance().register(name, password, cb));
        return new JSONObject(ApiClient.getInstance().decryptResponseResult(answer)).getString("user_id");
    }

    private static View find(Activity activity, String id) {
        return activity.findViewById(Play.id(id));
    }

    private static <T extends View> T view(Activity activity, String id) {
        T found = activity.findViewById(Play.id(id));
        // The id is used as the failure message, so a missing view names itself.
        assertNotNull(id, found);
        return found;
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(Play.id(id))).getText().toString();
    }

    private static void tap(Activity activity, String id) {
        // The click must reach a listener, and the main looper is idled so the screen's reaction
        // lands before the next step.
        assertTrue(id, view(activity, id).performClick());
        shadowMainLooper().idle();
    }
}
