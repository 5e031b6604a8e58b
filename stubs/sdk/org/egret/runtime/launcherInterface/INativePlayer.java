// Stand-in for the Egret Native runtime for Android (org.egret.runtime.launcherInterface): only
// the callback type of the external interfaces between the game (JavaScript) and the app.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /**
     * Receives the text the game sends on the interface it is registered under.
     */
    interface INativeInterface {
        void callback(String message);
    }
}
