// Stand-in for the Egret Native runtime for Android (org.egret.egretnativeandroid), which runs the
// game's JavaScript in a GL view. Here no game runs: the game's side is whoever holds this object
// (tests, the start). It keeps the interfaces the app registers and calls them with callFromGame,
// as the game's egret.ExternalInterface.call would; what the app sends with callExternalInterface
// is printed and kept for getSentMessages.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {

    /**
     * Runtime settings, read by the real runtime when initialize starts the game.
     */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    private static EgretNativeAndroid current;

    public Config config = new Config();

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final List<String[]> sent = new ArrayList<>();
    private FrameLayout rootLayout;
    private String gameUrl;
    private boolean paused;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    /**
     * The runtime that initialize started last, or null.
     */
    public static EgretNativeAndroid current() {
        return current;
    }

    /**
     * The stand-in draws nothing, so it needs no OpenGL ES.
     */
    public boolean checkGlEsVersion() {
        return true;
    }

    /**
     * Starts the game at gameUrl: makes the root view and reports the runtime state on @onState.
     */
    public boolean initialize(String gameUrl) {
        if (gameUrl == null || gameUrl.isEmpty()) {
            return false;
        }
        this.gameUrl = gameUrl;
        this.rootLayout = new FrameLayout(context);
        current = this;
        System.out.println("[Egret] game loaded: " + gameUrl);
        callFromGame("@onState", "{\"state\":\"starting\"}");
        callFromGame("@onState", "{\"state\":\"running\"}");
        return true;
    }

    /**
     * The game's view; null before initialize.
     */
    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Registers what the app runs when the game calls the interface name; a later one replaces it.
     */
    public synchronized void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /**
     * The app sends message to the game's interface name.
     */
    public void callExternalInterface(String name, String message) {
        synchronized (sent) {
            sent.add(new String[]{name, message});
        }
        System.out.println("[Egret] app -> game " + name + ": " + message);
    }

    /**
     * The game's side: delivers message to the app's interface name, on the calling thread.
     * Returns false when the app registered nothing under that name.
     */
    public boolean callFromGame(String name, String message) {
        INativePlayer.INativeInterface callback;
        synchronized (this) {
            callback = interfaces.get(name);
        }
        if (callback == null) {
            return false;
        }
        callback.callback(message);
        return true;
    }

    /**
     * Every message the app has sent on the interface name, oldest first.
     */
    public List<String> getSentMessages(String name) {
        List<String> messages = new ArrayList<>();
        synchronized (sent) {
            for (String[] m : sent) {
                if (m[0].equals(name)) {
                    messages.add(m[1]);
                }
            }
        }
        return messages;
    }
}
