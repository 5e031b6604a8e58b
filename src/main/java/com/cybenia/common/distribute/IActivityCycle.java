/*
 * Lifecycle calls a channel can receive from the game's Activity. Most of them pass the Activity,
 * while the intent, configuration, result and window-attach calls carry only their own data.
 */
package com.cybenia.common.distribute;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity lifecycle hooks a channel may take.
 */
public interface IActivityCycle {
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(boolean hasFocus, Activity activity);

    void onAttachedToWindow();

    void onDetachedFromWindow();
}
