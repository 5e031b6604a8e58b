/*
 * Checks the input rules that BaseLoginPresenter applies before contacting the server, and how it
 * handles the server's login and register answers, reading each refusal from the latest toast.
 * setUp clears the shared session and login flags on the singletons and installs an SDK callback
 * that records every onLoginFinished call in toldGame. Answers are fetched through Play.call and
 * handed to dealLoginOrRegisterResult as raw strings. After that call, the session, the flags and
 * toldGame show what the game would have been told.
 */
package com.cybenia.user.presenter.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;

import com.cybenia.api.ApiClient;
import com.cybenia.sdk.AldGameManger;
import com.cybenia.sdk.AldTempData;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.user.AldUserInitData;
import com.ixsanor.gw.Play;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the login screens check before asking the server, and how they take its answer. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    /**
     * JUnit makes a fresh instance for each test method, so each test gets its own presenter and
     * its own empty toldGame.
     */
    private final BaseLoginPresenter presenter = new BaseLoginPresenter();
    /**
     * One entry per login callback, formatted "success userId openType", for example "true 42 0".
     */
    private final List<String> toldGame = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        Play.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These singleton fields outlive a single test, so they are reset here; otherwise a login
        // from an earlier test could satisfy the mSession and isLogin assertions.
        AldUserInitData.getInstance().mSession = null;
        AldTempData.getInstance().isLogin = false;
        AldTempData.getInstance().isSwitchAccountLogin = false;
        GameSdkImpl.getInstance().mSdkCallback = new AldGameManger.SDKCallback() {
            public void onInitFinished(boolean isInitSuccess) {
            }

            public void onLoginFinished(boolean isSuccess, AldUserData userData) {
                toldGame.add(isSuccess + " " + userData.getUserId() + " " + userData.getOpenType());
            }

            public void onPayFinished(boolean isSuccess, OrderInfo orderInfo) {
            }

            public void onExit(boolean isExit) {
            }

            public void onLogout() {
            }
        };
    }

    @Test
    public void namesPasswordsAndEmails() {
        // An empty name is refused before any length rule is checked, with its own message.
        assertFalse(presenter.userNameAndPasswordValidation(1, activity, "", "secret12"));
        assertEquals("Please enter your account and password", toast());
        // "Ab1" has three characters, below the six-character minimum.
        assertFalse(presenter.userNameAndPasswordValidation(1, activity, "Ab1", "secret12"));
        // The underscore breaks the letters-or-digits rule even though the length, 9, is within
        // range.
        assertFalse(presenter.userNameAndPasswordValidation(1, activity, "Player_01", "secret12"));
        assertEquals("The account must be 6 to 20 letters or digits", toast());
        // Five characters, one short of the password minimum of 6.
        assertFalse(presenter.userNameAndPasswordValidation(1, activity, "Player01", "12345"));
        assertEquals("The password must be 6 to 20 characters", toast());
        assertTrue(presenter.userNameAndPasswordValidation(1, activity, "Player01", "123456"));
        // logging in takes any name and password the server may know, an email too
        assertTrue(presenter.userNameAndPasswordValidation(2, activity, "m1@mail.example", "1"));
        // Boundary check: 21 characters are refused and exactly 20 are accepted on the next line.
        assertFalse(presenter.passwordValidation(activity, "123456789012345678901"));
        assertTrue(presenter.passwordValidation(activity, "12345678901234567890"));
        // No '@', so the address is refused.
        assertFalse(presenter.emailValidation(activity, "m1mail.example"));
        assertEquals("Please enter a valid email address", toast());
        assertTrue(presenter.emailValidation(activity, "m1@mail.example"));
    }

    @Test
    public void theServersAnswerByCode() throws Exception {
        String refused = Play.call(cb -> ApiClient.getInstance().login("Nobody01", "secret12", cb));
        assertEquals(1, new JSONObject(refused).getInt("code"));
        // The raw, undecrypted answer is passed in; code 1 is shown as the account-not-found
        // message.
        assertFalse(presenter.dealLoginOrRegisterResult(1, true, "Nobody01", "secret12", refused, null));
        assertEquals("This account does not exist", toast());
        // A null answer is treated as a network failure rather than as a server refusal.
        assertFalse(presenter.dealLoginOrRegisterResult(1, true, "Nobody01", "secret12", null, null));
        assertEquals("Network error, please try again", toast());
        assertNull(AldUserInitData.getInstance().mSession);
        assertTrue(toldGame.isEmpty());

        String accepted = Play.call(cb -> ApiClient.getInstance().register("Rules001", "secret12", cb));
        // Reading user_id requires decryptResponseResult, while the presenter itself is given the
        // raw answer.
        String uid = new JSONObject(ApiClient.getInstance().decryptResponseResult(accepted)).getString("user_id");
        assertTrue(presenter.dealLoginOrRegisterResult(1, true, "Rules001", "secret12", accepted, null));
        assertEquals("Rules001", AldUserInitData.getInstance().mSession.userName);
        assertTrue(AldTempData.getInstance().isLogin);
        // Exactly one callback, a success with openType 0, for the accepted account.
        assertEquals(List.of("true " + uid + " 0"), toldGame);
    }

    private static String toast() {
        // Toasts posted to the main looper only appear once it is idled; String.valueOf turns "no
        // toast" into the text "null".
        shadowMainLooper().idle();
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
