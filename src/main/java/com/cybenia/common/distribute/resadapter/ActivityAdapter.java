/*
 * Process-wide lifecycle adapter, reached through getInstance, that mostly logs Activity lifecycle
 * calls under TAG. It also keeps the application Context in the static mContext for resource
 * lookups. onApplicationInit sets mContext and onDestroy clears it, so getResId works only between
 * those two calls. The permission, activity-start, configuration and focus callbacks do nothing,
 * and getClassLoader and getResources return null.
 */
package com.cybenia.common.distribute.resadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

public class ActivityAdapter implements  IActivityAdapter{
    /**
     * Static so that getResId can use it without an instance; it is null before onApplicationInit
     * and after onDestroy.
     */
    public static Context mContext;
    public static String TAG = "";
    private boolean atPay=false;
    /**
     * 使用静态内部类实现懒汉式单例模式
     */
    private static class AdapterHolder {
        /**
         * The holder class is loaded on the first getInstance call, and JVM class initialization
         * creates the single instance exactly once.
         */
        private static ActivityAdapter adapter = new ActivityAdapter();
    }
    public static ActivityAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void startActivity(Intent intent) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

    }

    @Override
    public void onCreate(Activity instance) {
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onApplicationInit(Context context) {
        mContext = context;
    }

    @Override
    public void onResume(Activity instance) {
        Log.d(TAG, "onResume");
        Log.d(TAG,"atPay======="+atPay);

        if(atPay){
            atPay=false;
        }
    }

    @Override
    public void onDestroy(Activity instance) {
        Log.d(TAG, "onDestroy");
        mContext = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    @Override
    public void onPause(Activity instance) {
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop(Activity instance) {
        Log.d(TAG, "onStop");
    }

    @Override
    public void onActivityResult(Activity instance, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRestart(Activity instance) {
        Log.d(TAG, "onRestart");
    }

    @Override
    public void onStart(Activity instance) {
        Log.d(TAG, "onStart");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * 获取对应的资源ID
     */
    public static int getResId(String name, String type) {
        // Looks the name up in the Context's own package; getIdentifier returns 0 when no resource
        // of that name and type exists.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    @Override
    public ClassLoader getClassLoader() {
        return null;
    }

    @Override
    public Resources getResources() {
        return null;
    }
}
