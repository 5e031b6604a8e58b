/*
 * Hooks an adapter receives: onApplicationInit with a Context at application start, then Activity
 * lifecycle, permission and result callbacks, most with the Activity instance. It can also start
 * activities, and it must return a ClassLoader and a Resources of its own.
 */
package com.cybenia.common.distribute.resadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * 外部特殊需求适配: the application and activity hooks an adapter takes.
 */
public interface IActivityAdapter {
    void onApplicationInit(Context context);

    void onCreate(Activity instance);

    void onStart(Activity instance);

    void onRestart(Activity instance);

    void onResume(Activity instance);

    void onPause(Activity instance);

    void onStop(Activity instance);

    void onDestroy(Activity instance);

    void onNewIntent(Intent intent);

    void onActivityResult(Activity instance, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(boolean hasFocus);

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    ClassLoader getClassLoader();

    Resources getResources();
}
