package stub;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start, run by README's start command (surefire runs it only when named: it is no test).
 * Brings up the stand-in server, starts the manifest's launcher with the app, and plays the game's
 * side: sends each line of the file named by the property start.messages (one JSON message a line,
 * default stubs/start-messages.jsonl) on sendToNative, and lets the app run after each until it is
 * quiet. The Egret stand-in prints what the app sends to the game; this prints what the game sends
 * and each activity that opens: Robolectric starts none by itself, so it follows every started
 * intent and creates that activity, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private final Application app = RuntimeEnvironment.getApplication();
    private int answers;

    @Test
    public void start() throws Exception {
        String file = System.getProperty("start.messages", "stubs/start-messages.jsonl");
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        run();
        for (String message : Files.readAllLines(Paths.get(file))) {
            if (!message.trim().isEmpty()) {
                System.out.println("[Start] game -> app sendToNative: " + message);
                EgretNativeAndroid.current().callFromGame("sendToNative", message);
                run();
            }
        }
        System.out.println("[Start] " + file + " done");
    }

    /**
     * Runs the main looper and its clock, 50 ms at a time, opening each activity started, until the
     * game is loaded and for 2 s no activity has opened and the app has sent the game nothing (30 s at most).
     */
    private void run() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        long quiet = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end && (System.currentTimeMillis() < quiet || EgretNativeAndroid.current() == null)) {
            shadowMainLooper().idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            Intent next = shadowOf(app).getNextStartedActivity();
            int sent = EgretNativeAndroid.current() == null ? 0 : EgretNativeAndroid.current().getSentMessages("sendToJS").size();
            if (next != null || sent != answers) {
                answers = sent;
                quiet = System.currentTimeMillis() + 2000;
            }
            if (next != null) {
                open(next);
            }
        }
        if (EgretNativeAndroid.current() == null) {
            throw new AssertionError("the game did not load");
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        if (component == null) {
            System.out.println("[Start] no activity here for " + intent);
            return;
        }
        System.out.println("[Start] activity opened: " + component.getClassName());
        Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup();
    }
}
