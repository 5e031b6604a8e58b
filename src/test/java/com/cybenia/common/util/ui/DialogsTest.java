/*
 * Runs the SDK's dialogs and views inside Robolectric against a stub server, checking that each
 * one finds its resources by name and that its buttons, fields and lists report through the
 * listener it was given. The listeners append to one shared clicks list, so a single assertion
 * checks both which callbacks fired and their order. Results that come after layout or from the
 * network are awaited through Play.until rather than asserted at once. setUp calls Play.server
 * before the activity is built, and the tests that need an account call Play.guest first.
 */
package com.cybenia.common.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybenia.api.ApiClient;
import com.cybenia.api.ApiClientAccount;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.view.ui.LoginDeviceView;
import com.cybenia.user.view.ui.ProgressWebView;
import com.cybenia.user.view.ui.dialog.CheckWindowDialog;
import com.cybenia.user.view.ui.dialog.GiftDialog;
import com.cybenia.user.view.ui.dialog.ListDialog;
import com.cybenia.user.view.ui.dialog.TipsDialog;
import com.cybenia.user.view.ui.dialog.UpdateDialog;
import com.cybenia.user.view.ui.loginview.DeleteUserView;
import com.cybenia.user.view.ui.loginview.PasswordForgetUpdateView;
import com.ixsanor.gw.Play;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/** The SDK's dialogs and views that a caller can show: each with its resources, each button doing what it says. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<Object> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        Play.server();
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Finds views by resource name through Play.id, so the test uses the names the SDK's layouts
     * declare.
     */
    private static <T extends View> T find(View root, String id) {
        return root.findViewById(Play.id(id));
    }

    /**
     * The same lookup by name, done inside a dialog's window.
     */
    private static <T extends View> T find(Dialog dialog, String id) {
        return dialog.findViewById(Play.id(id));
    }

    @Test
    public void giftListCheckAndUpdateDialogs() {
        GiftDialog gift = new GiftDialog(activity);
        gift.setTitle("Gift");
        gift.setCode("GW-123");
        gift.setCopyCodeClick(v -> clicks.add("copy"));
        gift.show();
        assertEquals("GW-123", ((TextView) find(gift, "gift_code")).getText().toString());
        find(gift, "copy_code").performClick();
        // The close button has no listener in clicks, so this click only dismisses the gift
        // dialog.
        find(gift, "iv_close").performClick();
        assertFalse(gift.isShowing());

        ListDialog list = new ListDialog(activity);
        list.setData(List.of("Server 1", "Server 2"));
        list.setOnItemClickListener((parent, view, position, id) -> clicks.add(position));
        list.show();
        // Set after show, so the check mark appears only once the rows are bound; the wait below
        // holds until both rows exist.
        list.setSelectPosition(1);
        Play.until("the list laid out", () -> ((ListView) find(list, "listview")).getChildCount() == 2);
        ListView rows = find(list, "listview");
        assertTrue(((CheckedTextView) rows.getChildAt(1)).isChecked());
        // The item listener records the clicked position, which adds 0 to clicks.
        rows.performItemClick(rows.getChildAt(0), 0, 0);

        CheckWindowDialog check = new CheckWindowDialog(activity, "Checks");
        // Entry 0 set to true makes the first row checked, because CheckDialogAdapter reads each
        // row's state from this map.
        check.stateMap.put(0, true);
        check.setBtOnclickListener(v -> clicks.add("ok"));
        check.show();
        assertEquals("Checks", ((TextView) find(check, "gowan_checkwindow_title")).getText().toString());
        // Waiting for all seven rows ensures every row has been bound before row 0 is inspected.
        Play.until("the checks laid out", () -> ((ListView) find(check, "gowan_check_lv")).getChildCount() == 7);
        assertTrue(((CheckedTextView) ((ListView) find(check, "gowan_check_lv")).getChildAt(0)).isChecked());
        check.button.performClick();

        UpdateDialog update = new UpdateDialog(activity, "Update", "Downloading");
        update.setProgress(40);
        update.setBtOnclickListener(v -> clicks.add("update"));
        update.show();
        assertEquals("Downloading", ((TextView) find(update, "gowan_notice_action_content")).getText().toString());
        assertEquals(40, ((ProgressBar) find(update, "gowan_notice_action_progress")).getProgress());
        update.button.performClick();
        // The gift's copy click, the list's row 0, the check button and then the update button, in
        // that order; closing the gift added nothing.
        assertEquals(List.of("copy", 0, "ok", "update"), clicks);
    }

    @Test
    public void helperDialogs() {
        // Passing a cancel text makes the cancel button visible, and the close button both runs
        // the close listener and dismisses the dialog.
        TipsDialog tips = DialogHelper.showTips(activity, "Title", "Text", "OK", "Later");
        tips.setOnCloseListener(() -> clicks.add("close"));
        assertEquals(View.VISIBLE, find(tips, "gowan_dialog_cancel").getVisibility());
        find(tips, "gowan_dialog_close").performClick();
        assertFalse(tips.isShowing());

        // This variant hides both the close and cancel buttons, and the action button runs its
        // listener and then dismisses the dialog.
        TipsDialog only = DialogHelper.showTipsNoCloseAndNoCancel(activity, "Title", "Text", "OK");
        only.setOnActionListenerAutoClose(() -> clicks.add("action"));
        assertEquals(View.GONE, find(only, "gowan_dialog_close").getVisibility());
        assertEquals(View.GONE, find(only, "gowan_dialog_cancel").getVisibility());
        find(only, "gowan_dialog_action").performClick();
        assertFalse(only.isShowing());
        assertEquals(List.of("close", "action"), clicks);

        // The frame animation runs while the dialog shows; after dismiss it must stop, which the
        // test waits for.
        Dialog progress = DialogHelper.showProgress(activity, "Wait", false);
        AnimationDrawable frames = (AnimationDrawable) ((ImageView) find(progress, "gowan_loading_img")).getDrawable();
        assertEquals("Wait", ((TextView) find(progress, "gowan_loading_message")).getText().toString());
        assertTrue(frames.isRunning());
        progress.dismiss();
        Play.until("the frames stopped", () -> !frames.isRunning());

        // This helper returns its dialog without showing it.
        Dialog translucent = DialogHelper.showTranslucentBackground(activity);
        assertFalse(translucent.isShowing());

        LoadingDialog loading = new LoadingDialog(activity);
        loading.show();
        assertNotNull(find(loading, "iv_ing"));
        loading.dismiss();
        // A second dismiss on an already closed dialog must not throw.
        loading.dismiss();
        assertFalse(loading.isShowing());
    }

    @Test
    public void noticeDialogShowsItsImageAndOpensItsPage() {
        // Loads give their pool thread back: more than the pool's 15 threads all arrive.
        List<ImageView> loads = new ArrayList<>();
        // Each of the sixteen views must get a drawable; if a load kept its thread, the sixteenth
        // would never get its image.
        for (int i = 0; i < 16; i++) {
            loads.add(new ImageView(activity));
            ApiClient.getInstance().getNetBitmap("https://cdn.example/sdk/help.html", loads.get(i));
        }
        Play.until("every image", () -> loads.stream().allMatch(view -> view.getDrawable() != null));
        // The first URL is the image and the second is the page a click opens, as the assertions
        // below check.
        Dialog notice = DialogHelper.showNoticeAdDialog(activity, "https://cdn.example/sdk/help.html", "https://cdn.example/sdk/agreement.html", "News");
        ImageView image = Play.find(notice.getWindow().getDecorView(), ImageView.class);
        Play.until("the image", () -> image.getDrawable() != null);
        image.performClick();
        // The click starts a view intent whose data is the page URL, and the click also dismisses
        // the notice.
        Intent page = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://cdn.example/sdk/agreement.html", page.getDataString());
        assertFalse(notice.isShowing());
    }

    @Test
    public void fieldMarkersShowWhileTyping() {
        LinearLayout forms = new LinearLayout(activity);
        // Two forms are inflated into one container so focus can move between fields that belong
        // to different layouts.
        for (String layout : new String[]{"ald_pwd_login", "ald_bind_email"}) {
            forms.addView(activity.getLayoutInflater().inflate(
                    activity.getResources().getIdentifier(layout, "layout", activity.getPackageName()), null));
        }
        activity.setContentView(forms);
        EditText name = find(forms, "ald_login_account_username");
        EditText password = find(forms, "ald_email_pwd");
        // Each field's marker is the first child of the field's parent.
        View nameMarker = ((ViewGroup) name.getParent()).getChildAt(0);
        View passwordMarker = ((ViewGroup) password.getParent()).getChildAt(0);
        name.requestFocus();
        assertEquals(View.VISIBLE, nameMarker.getVisibility());
        password.requestFocus();
        // The field that loses focus hides its marker as INVISIBLE, which keeps its space, not
        // GONE.
        assertEquals(View.INVISIBLE, nameMarker.getVisibility());
        assertEquals(View.VISIBLE, passwordMarker.getVisibility());
    }

    @Test
    public void passwordUpdateViewHandsItsButtonsOn() {
        PasswordForgetUpdateView view = new PasswordForgetUpdateView(activity, v -> clicks.add(v.getTag()));
        activity.setContentView(view.contentView);
        for (String id : new String[]{"gowan_login_phone_phone_register", "gowan_login_phone_help",
                "gowan_password_forget_get_code", "gowan_password_update_pwd"}) {
            // The listener records each clicked view's tag, which gives the codes 11, 7, 12 and
            // 25.
            find(view.contentView, id).performClick();
        }
        assertEquals(List.of(11, 7, 12, 25), clicks);
        ((EditText) find(view.contentView, "gowan_login_phone_number")).setText("12");
        view.waitCode(activity);
        // No dialog at all means no progress dialog opened for a request.
        assertNull("no request for a bad number", ShadowDialog.getLatestDialog());
        String badNumber = activity.getString(activity.getResources().getIdentifier("ald_phone_format_error", "string",
                activity.getPackageName()));
        Play.until("the bad number toast", () -> badNumber.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginDeviceViewListsTheAccountsDevices() {
        Play.guest();
        LoginDeviceView devices = new LoginDeviceView(activity);
        LinearLayout list = find(devices, "gowan_parent");
        Play.until("the devices", () -> list.getChildCount() > 0);
        // Under Robolectric the device fields the hint joins are both "robolectric".
        assertEquals("robolectric robolectric", ((TextView) find(list.getChildAt(0), "gowan_hint_device")).getText().toString());
        assertEquals(View.VISIBLE, find(devices, "gowan_ll_more").getVisibility());
    }

    @Test
    public void progressWebViewScrollsAndLeavesUnhandledDownloads() {
        ProgressWebView styled = new ProgressWebView(activity, null, 0);
        // Built through the three-argument constructor; the scroll position must follow scrollTo.
        styled.scrollTo(0, 300);
        assertEquals(300, styled.getScrollY());

        ProgressWebView page = new ProgressWebView(activity);
        // With checkActivities on, startActivity throws when no app resolves an intent, so the
        // download listener must start nothing for a blob download and must not fail.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(page).getDownloadListener().onDownloadStart("blob:https://cdn.example/f1", "", "", "text/csv", 10);
        assertNull("no app for the download", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteUserViewAsksTheMailedCodeThenConfirms() throws Exception {
        Play.guest();
        int uid = AldUserInitData.getInstance().mSession.sessionId;
        // A mail is bound first: the bind code is sent and then read back from the stub server to
        // complete the binding.
        Play.call(cb -> ApiClient.getInstance().apiSendEmail("d@mail.example", ApiClient.SendEmailType.bind_mail, "" + uid, cb));
        Play.call(cb -> ApiClientAccount.getInstance().bindMail("d@mail.example", uid, "secret1", StubServer.lastCode("d@mail.example"), cb));

        DeleteUserView view = new DeleteUserView(activity, v -> clicks.add(v.getTag()));
        activity.setContentView(view.contentView);
        EditText email = find(view.contentView, "ald_account_delete");
        email.setText("d@mail.example");
        find(view.contentView, "ald_getemail_code").performClick();
        Play.until("the delete code sent, the email locked", () -> !email.isEnabled());
        // Outbox entry 0 is the bind mail, so entry 1 is the code sent by the delete view.
        assertEquals("delete_account", new JSONObject(StubServer.outbox().get(1)).getString("send_type"));
        ((EditText) find(view.contentView, "ald_account_delete_code")).setText(StubServer.lastCode("d@mail.example"));
        find(view.contentView, "ald_account_delete_button").performClick();
        // The delete button opens a TipsDialog, and its action button confirms the deletion.
        Play.until("the confirm prompt", () -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
        find(ShadowDialog.getLatestDialog(), "gowan_dialog_action").performClick();
        // Clearing the field and enabling the email again mark the end of the deletion.
        Play.until("the screen cleared", () -> email.getText().length() == 0);
        assertTrue(email.isEnabled());
        // The view reported a single click to its listener, with tag 11.
        assertEquals(List.of(11), clicks);
        // After the deletion, bindsInfo for the same uid answers with code 1.
        assertEquals(1, new JSONObject(Play.call(cb -> ApiClient.getInstance().bindsInfo("" + uid, cb))).getInt("code"));
    }
}
