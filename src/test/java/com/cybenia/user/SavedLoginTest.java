/*
 * Checks what a login leaves on the device and what a fresh start reads back, without the game
 * screens: the session rebuilt by autoLoadUser, the accounts list kept by UserFileUtil, and the
 * init answer saved by FileUtil and parsed into InitResult. setUp points GameSdkImpl at a bare
 * activity, drops the cached session and init result, and deletes every saved account, so each
 * test reads only what it writes.
 */
package com.cybenia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.cybenia.api.ApiClient;
import com.cybenia.common.model.InitResult;
import com.cybenia.common.util.Utils;
import com.cybenia.sdk.GameSdkImpl;
import com.ixsanor.gw.Play;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/** What a login leaves on the device and what the next start reads back: the session, the accounts list, the init data. */
@RunWith(RobolectricTestRunner.class)
public class SavedLoginTest {
    private Activity activity;
    private Utils.UserFileUtil accounts;

    @Before
    public void setUp() {
        Play.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSdkImpl.getInstance().mActivity = activity;
        AldUserInitData.getInstance().mSession = null;
        AldUserInitData.getInstance().initResult = null;
        accounts = Utils.UserFileUtil.getInstance(activity);
        for (UserInfo user : accounts.getUsers()) {
            accounts.deleteUser(user, activity);
        }
    }

    @Test
    public void aLoginIsRestoredOnTheNextStart() throws Exception {
        // With nothing saved, autoLoadUser still builds a Session.
        AldUserInitData.getInstance().autoLoadUser(activity);
        Session none = AldUserInitData.getInstance().mSession;
        // nothing saved: empty texts, not null (the auto-login screen asks userName.isEmpty())
        assertEquals("|0", none.userName + none.password + "|" + none.loginType);

        // Registers on the server, saves the decrypted answer as login type 1, and waits for the
        // account to appear in the list.
        String answer = Play.call(cb -> ApiClient.getInstance().register("Keepme01", "secret12", cb));
        ApiClient.getInstance().saveDataInDB(1, "Keepme01", "secret12", ApiClient.getInstance().decryptResponseResult(answer));
        Play.until("the account listed", () -> accounts.getUsers().size() == 1);
        // Clearing the session makes the next autoLoadUser rebuild it from storage instead of
        // memory.
        AldUserInitData.getInstance().mSession = null;
        AldUserInitData.getInstance().autoLoadUser(activity);
        Session restored = AldUserInitData.getInstance().mSession;
        assertEquals("Keepme01 secret12 1", restored.userName + " " + restored.password + " " + restored.loginType);
        // A further call while a session is set keeps the very same object.
        AldUserInitData.getInstance().autoLoadUser(activity);
        assertTrue(restored == AldUserInitData.getInstance().mSession);
    }

    @Test
    public void theAccountsListKeepsOneEntryPerNameNewestFirst() {
        accounts.saveUser(new UserInfo("First001", "secret12"), activity);
        accounts.saveUser(new UserInfo("Second01", "secret34"), activity);
        // Saving a name again replaces its password and moves it to the front, so the list holds
        // one entry per name, newest first.
        accounts.saveUser(new UserInfo("First001", "changed1"), activity);
        assertEquals(List.of("First001 changed1", "Second01 secret34"), names());
        // The delete matches by name alone, as the empty password shows.
        accounts.deleteUser(new UserInfo("First001", ""), activity);
        assertEquals(List.of("Second01 secret34"), names());
    }

    @Test
    public void theInitDataIsReadBackFromTheSavedAnswer() {
        StubServer.setInit("{\"reg_auto_pwd_cfg\":1,\"notice\":{\"title\":\"Maintenance\",\"content\":\"Tonight\",\"url_type\":\"1\"}}");
        // The init answer is fetched from the server and saved; reading it back must parse the
        // help URL, the auto-password flag and the notice, and show the notice in a dialog.
        Utils.FileUtil.saveInitData(activity, Play.call(cb -> ApiClient.getInstance().init(cb)));
        InitResult init = AldUserInitData.getInstance().getInitData(activity);
        assertEquals("https://cdn.example/sdk/help.html", init.getHelpUrl());
        assertEquals(1, init.getRegAutoPwdCfg());
        assertEquals("1", init.getInitNotice().getUrlType());
        TextView title = ShadowDialog.getLatestDialog().findViewById(Play.id("gowan_dialog_title"));
        assertEquals("Maintenance", title.getText().toString());

        // With the cache cleared, an error answer with code 1 reads back as null, and so does text
        // that is not JSON.
        AldUserInitData.getInstance().initResult = null;
        Utils.FileUtil.saveInitData(activity, "{\"code\":1,\"msg\":\"Busy\"}");
        assertNull(AldUserInitData.getInstance().getInitData(activity));
        assertNull(InitResult.parseJson("<html>"));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (UserInfo user : accounts.getUsers()) {
            names.add(user.getUserName() + " " + user.getUserPassword());
        }
        return names;
    }
}
