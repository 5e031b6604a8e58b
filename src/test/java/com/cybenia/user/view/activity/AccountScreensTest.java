/*
 * Exercises what a logged-in guest can reach: the account bind screen (Google and email binding,
 * which types show as bound, failure to read them), the floating button window with its drag, snap
 * and menu, and the web page activities. setUp detaches any floating window and clears the role,
 * so state held by the FloatingButtonImpl and AldTempData singletons does not carry over between
 * tests. The floating-button tests locate the button's window among the views held by the shadow
 * window manager. They drive it with touch(), which advances the main looper 20 ms after each
 * event so posted and short-delayed work runs before the next step.
 */
package com.cybenia.user.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cybenia.api.ApiClient;
import com.cybenia.sdk.AldGameManger;
import com.cybenia.sdk.AldTempData;
import com.cybenia.sdk.Constants;
import com.cybenia.sdk.model.RoleData;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.view.ui.floatWindow.FloatingButtonImpl;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.ixsanor.gw.MainActivity;
import com.ixsanor.gw.Play;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/** The account screens a logged-in user reaches: bind, the floating button and its menu, web pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() {
        Play.server();
        // Without this, floatWindow could return a window left attached by an earlier test.
        FloatingButtonImpl.getInstance().detachFloatWindow();
        // Only the customer-service test sets a role; every other test starts without one.
        AldTempData.getInstance().roleData = null;
    }

    @Test
    public void bindScreenBindsGoogleAndEmail() {
        MainActivity main = Play.guest();
        // Signing out first makes the Google click start a sign-in activity for result, which is
        // read back on the next lines.
        GoogleSignIn.getClient(main, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        AldGameManger.getInstance().bindAccount();
        AccountBindActivity bind = Play.open(main, AccountBindActivity.class);
        View screen = bind.getWindow().getDecorView();
        View google = screen.findViewById(Play.id("ald_user_google_bind"));
        ((CheckBox) screen.findViewById(Play.id("ald_user_bind_check"))).setChecked(true);
        google.performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(bind).getNextStartedActivityForResult();
        // The result carries the id and idToken extras that the bind screen reads from a sign-in.
        shadowOf(bind).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-1").putExtra("idToken", "tok"));
        // A disabled Google row is how the screen marks that type as bound.
        Play.until("Google shown bound", () -> !google.isEnabled());
        assertEquals("Bound", ShadowToast.getTextOfLatestToast());

        screen.findViewById(Play.id("ald_user_email_bind")).performClick();
        Play.until("the email screen", () -> screen.findViewById(Play.id("ald_email_enter")) != null);
        ((EditText) screen.findViewById(Play.id("ald_email_email"))).setText("g@mail.example");
        ((EditText) screen.findViewById(Play.id("ald_email_pwd"))).setText("secret1");
        screen.findViewById(Play.id("ald_email_getcode")).performClick();
        // The mailed code is read back so that the correct one can be typed later.
        Play.until("the code mailed", () -> StubServer.lastCode("g@mail.example") != null);
        View email = screen.findViewById(Play.id("ald_email_email"));
        // The fields stop being focusable while the resend countdown runs; idling 60 s lets it
        // end.
        Play.until("the fields locked for the countdown", () -> !email.isFocusable());
        shadowMainLooper().idleFor(Duration.ofSeconds(60));
        assertTrue("editable by touch after the countdown", email.isFocusableInTouchMode());
        EditText code = screen.findViewById(Play.id("ald_email_code"));
        // Picks a code guaranteed to differ from the mailed one: if "000000" was mailed it types
        // "111111", otherwise "000000".
        code.setText("000000".equals(StubServer.lastCode("g@mail.example")) ? "111111" : "000000");
        screen.findViewById(Play.id("ald_email_enter")).performClick();
        Play.until("the wrong code refused", () -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(StubServer.lastCode("g@mail.example"));
        screen.findViewById(Play.id("ald_email_enter")).performClick();
        Play.until("back on the bind list, email bound", () -> screen.findViewById(Play.id("ald_user_email_bind")) != null
                && !screen.findViewById(Play.id("ald_user_email_bind")).isEnabled());
        // The labels contain full-width parentheses, exactly as the screen writes them.
        assertEquals("Email（bound）", text(screen, "ald_user_email_bind_txt"));
        assertEquals("Google（bound）", text(screen, "ald_user_google_bind_txt"));
        // performClick returns true only if a listener exists; this one finishes the bind screen.
        assertTrue(screen.findViewById(Play.id("ald_user_bind_guest_mode")).performClick());
        assertTrue(bind.isFinishing());
    }

    @Test
    public void bindScreenMarksOnlyTheBoundTypes() {
        MainActivity main = Play.guest();
        String user = String.valueOf(AldUserInitData.getInstance().mSession.sessionId);
        // Binds type 13 to the guest through the API before the screen opens; the Google row is
        // then expected to stay unbound and unmarked.
        Play.call(answer -> ApiClient.getInstance().bindAccount(user, 13, "x-1", "tok", answer));
        AldGameManger.getInstance().bindAccount();
        AccountBindActivity bind = Play.open(main, AccountBindActivity.class);
        // The loading dialog covers the fetch of bound types; it is captured now so the wait can
        // end when it hides.
        Dialog loading = ShadowDialog.getLatestDialog();
        Play.until("the bound types", () -> !loading.isShowing());
        View screen = bind.getWindow().getDecorView();
        assertTrue(screen.findViewById(Play.id("ald_user_google_bind")).isEnabled());
        assertEquals("Google", text(screen, "ald_user_google_bind_txt"));
    }

    @Test
    public void bindScreenStaysUpWhenTheBoundTypesCannotBeRead() {
        MainActivity main = Play.guest();
        // With the binds endpoint down, the screen must stay open with every row still usable.
        StubServer.setDown("user/get_binds");
        AldGameManger.getInstance().bindAccount();
        AccountBindActivity bind = Play.open(main, AccountBindActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        Play.until("the bound types", () -> !loading.isShowing());
        assertTrue(bind.getWindow().getDecorView().findViewById(Play.id("ald_user_google_bind")).isEnabled());
    }

    private static String text(View screen, String id) {
        return ((TextView) screen.findViewById(Play.id(id))).getText().toString();
    }

    /** The game after a guest login, back in front: the floating button attached and shown. */
    private static View floatingButton(MainActivity main) {
        // Focus and resume are what the game gets when it returns to the front; the wait ends once
        // the window has a laid-out width.
        main.onWindowFocusChanged(true);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Play.until("the button laid out", () -> floatWindow(main) != null && floatWindow(main).getWidth() > 0);
        return floatWindow(main);
    }

    private static View floatWindow(Activity activity) {
        // The shadow window manager lists every view added to the window; the float window is the
        // one that contains ald_float_bt, and null means none is attached.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        for (View view : views) {
            if (view.findViewById(Play.id("ald_float_bt")) != null) {
                return view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, with meta state 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // 20 ms is enough for posted and briefly delayed work to run before the next event.
        shadowMainLooper().idleFor(Duration.ofMillis(20));
    }

    /** The first touch wakes the button; then a drag 200 px down, released there. */
    private static void dragDown(View button) {
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // The second DOWN begins the drag; moving y from 10 to 210 is the 200 px the doc
        // describes.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 10, 210);
        touch(button, MotionEvent.ACTION_UP, 10, 210);
    }

    @Test
    public void floatingButtonMenuAfterLogin() {
        // show_float_view 1 in the init config turns the button on; show_kefu is not set, so
        // customer service stays hidden.
        StubServer.setInit("{\"cfg\":{\"show_float_view\":1}}");
        MainActivity main = Play.guest();
        View root = floatingButton(main);
        assertEquals(View.VISIBLE, root.getVisibility());
        View button = root.findViewById(Play.id("ald_float_bt"));
        dragDown(button);
        assertEquals(View.VISIBLE, root.findViewById(Play.id("ald_float_main")).getVisibility());
        assertEquals(View.GONE, root.findViewById(Play.id("ald_float_customer_serices")).getVisibility());
        root.findViewById(Play.id("ald_float_bind_account")).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // switch screen.
        assertEquals(AccountBindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(Play.id("ald_float_switch_accout")).performClick();
        assertEquals(SwitchAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, root.getVisibility());

        // Resuming the game shows the button again after the switch screen hid it.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.VISIBLE, root.getVisibility());
        Play.send("switchAccount", null);
        Play.answer("switchAccount");
        // The game's switchAccount message, once answered, hides the button.
        assertEquals("hidden on logout", View.GONE, root.getVisibility());
        AldGameManger.getInstance().onDestroy(main);
        assertFalse("removed on destroy", root.isAttachedToWindow());
    }

    @Test
    public void floatingButtonSitsHalfOutAtAnEdge() {
        StubServer.setInit("{\"cfg\":{\"show_float_view\":1}}");
        MainActivity main = Play.guest();
        View root = floatingButton(main);
        View button = root.findViewById(Play.id("ald_float_bt"));
        int width = main.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) root.getLayoutParams();
        // At the right edge, x is width/2 plus the button width, for example 160 + 40 = 200 on a
        // 320 px screen; translating by half the width leaves half the button off-screen.
        assertEquals("right edge", width / 2 + button.getWidth(), place.x);
        assertEquals(button.getWidth() / 2f, button.getTranslationX(), 0);

        dragDown(button);
        // A 200 px finger drag moves the window y by 100.
        assertEquals("dragged half the way down", 100, place.y);
        View menu = root.findViewById(Play.id("ald_float_main"));
        Play.until("the menu folds after 1.8 s", () -> menu.getVisibility() == View.GONE);
        Play.until("the snap", () -> button.getTranslationX() != 0 && button.isEnabled());
        // Released at x 10, in the left half, so the window goes to -width and the button is
        // pushed half out to the left.
        assertEquals("left edge, released on the left half", -width, place.x);
        assertEquals(-button.getWidth() / 2f, button.getTranslationX(), 0);

        // A single DOWN moves the button here; the finger goes 200 px up from 10, past the top,
        // and the drop there removes the window.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 10, -200);
        touch(button, MotionEvent.ACTION_UP, 10, -200);
        Play.until("dropped on the top strip, removed", () -> !root.isAttachedToWindow());
    }

    @Test
    public void floatingButtonFollowsTheFirstDragAndHandsOnTaps() {
        StubServer.setInit("{\"cfg\":{\"show_float_view\":1}}");
        MainActivity main = Play.guest();
        List<View> taps = new ArrayList<>();
        // The tap listener is attached before the button is laid out, and every view it is handed
        // is recorded in taps.
        FloatingButtonImpl.getInstance().attachFloatWindow(main, taps::add);
        View root = floatingButton(main);
        View button = root.findViewById(Play.id("ald_float_bt"));
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) root.getLayoutParams();
        // The x before the drag is kept; the finger moves only vertically, so x must stay the same
        // while y follows the finger to 100.
        int x = place.x;
        touch(button, MotionEvent.ACTION_DOWN, 40, 40);
        touch(button, MotionEvent.ACTION_MOVE, 40, 240);
        assertEquals("the first drag follows the finger", x, place.x);
        assertEquals(100, place.y);
        touch(button, MotionEvent.ACTION_UP, 40, 240);
        Play.until("the menu folded, the button snapped", () -> button.getTranslationX() != 0 && button.isEnabled());
        // Anything recorded during the drag is discarded, so only the tap that follows is counted.
        taps.clear();
        touch(button, MotionEvent.ACTION_DOWN, 20, 20);
        touch(button, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(View.VISIBLE, root.findViewById(Play.id("ald_float_main")).getVisibility());
        // A DOWN/UP with no movement opens the menu and passes the button to the listener exactly
        // once.
        assertEquals(List.of(button), taps);
    }

    @Test
    public void floatingButtonSnapsToTheSideItWasReleasedOn() {
        StubServer.setInit("{\"cfg\":{\"show_float_view\":1}}");
        MainActivity main = Play.guest();
        View root = floatingButton(main);
        View button = root.findViewById(Play.id("ald_float_bt"));
        int width = main.getResources().getDisplayMetrics().widthPixels;
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 10, 210);
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 210, 0);
        button.dispatchTouchEvent(up);
        // Recycling returns the UP event to the pool, so the next event obtained may be the same
        // object holding new coordinates.
        up.recycle();
        // The next touch, on the game's right side, as the system reads it into a pooled event.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width - 10, 300, 0));
        Play.until("the snap", () -> button.getTranslationX() != 0 && button.isEnabled());
        // The snap must use the release position (x 10, left) and not the later touch at width -
        // 10, so the window ends at -width.
        assertEquals("left edge", -width, ((WindowManager.LayoutParams) root.getLayoutParams()).x);
    }

    @Test
    public void webPageShowsItsUrl() {
        // flag 1 goes with the URL extra; the page is expected to load that URL exactly as given.
        Intent page = new Intent(Robolectric.setupActivity(Activity.class), WebviewPageActivity.class)
                .putExtra("webview_url", "https://cdn.example/index_dis.html").putExtra("flag", 1);
        WebviewPageActivity activity = Robolectric.buildActivity(WebviewPageActivity.class, page).setup().get();
        WebView web = Play.find(activity.getWindow().getDecorView(), WebView.class);
        assertEquals("https://cdn.example/index_dis.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void customerServiceOpensItsPageWithTheRole() {
        // show_kefu 1 makes the customer-service entry visible in the menu.
        StubServer.setInit("{\"cfg\":{\"show_float_view\":1,\"show_kefu\":1}}");
        MainActivity main = Play.guest();
        RoleData role = new RoleData();
        role.setRoleId("r1");
        role.setServerId("s1");
        // A role is set before the button appears so that the page request can include it.
        AldGameManger.getInstance().roleLogin(main, role);
        View root = floatingButton(main);
        dragDown(root.findViewById(Play.id("ald_float_bt")));
        assertEquals(View.VISIBLE, root.findViewById(Play.id("ald_float_customer_serices")).getVisibility());
        root.findViewById(Play.id("ald_float_customer_serices")).performClick();
        WebviewPageActivity service = Play.open(main, WebviewPageActivity.class);
        String url = shadowOf(Play.find(service.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // The page's base is hidden and stays as the code holds it; the request part is built.
        assertTrue(url, url.startsWith(Constants.CUSTOMER_SERVICE_URL + "?&p="));
        // The built request ends in a ts parameter made only of digits.
        assertTrue(url, url.matches(".*&ts=\\d+$"));
    }
}
