/*
 * Reads a meta-data value declared in the app manifest, at the scope of the application, an
 * activity, a receiver or a service. Each method asks the PackageManager for that component's info
 * with GET_META_DATA, takes its metaData bundle and logs the result. A missing component, a
 * missing bundle or a missing key all give null rather than an exception.
 */
package com.dorratia.cdk.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

public class ManifestMetaDataUtil {

    private static String TAG = "ManifestMetaDataUtil";

    /**
     * 在Application中获取Manifest文件里meta-data信息
     */
    public static String getMetaDataInApplication(Context context, String dataName){
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed package lookup is reported as null, the same as an absent key, so callers
            // cannot tell the two apart.
            return null;
        }
        Bundle bundle = info.metaData;
        // toString() also turns non-text values into text, e.g. an integer value 1234 yields
        // "1234". An absent key or meta-data element yields null.
        Object value = bundle == null ? null : bundle.get(dataName);
        String dataValue = value == null ? null : value.toString();
        Log.d(TAG, " metaData Value == " + dataValue);

        return dataValue;
    }

    /**
     * 在Activity中获取Manifest文件里meta-data信息
     */
    public static String getMetaDataInActivity(Activity act, String dataName){
        String dataValue = null;
        ActivityInfo activityInfo = null;
        try {
            // getComponentName names the activity itself, so this reads the meta-data on that
            // activity's own manifest entry, not the application's.
            activityInfo = act.getPackageManager()
                    .getActivityInfo(act.getComponentName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Bundle bundle = activityInfo.metaData;
        // Unlike the application lookup, getString yields null when the value was declared as a
        // non-text type such as an integer, rather than converting it.
        dataValue = bundle == null ? null : bundle.getString(dataName);
        Log.d(TAG, " metaData Value in Activity == " + dataValue);

        return dataValue;
    }

    /**
     * 在广播接收器BroadcastReceiver中获取获取Manifest文件里meta-data信息
     */
    public static String getMetaDataInReceiver(Context ctx, Class<?> receiver, String dataName){
        String dataValue = null;
        ActivityInfo receiverInfo = null;
        // The component is looked up in the context's own package by class, so the receiver must
        // be declared in this app's manifest, or the lookup fails and null is returned.
        ComponentName cn=new ComponentName(ctx, receiver);

        try {
            receiverInfo = ctx.getPackageManager()
                    .getReceiverInfo(cn,
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Bundle bundle = receiverInfo.metaData;
        dataValue = bundle == null ? null : bundle.getString(dataName);
        Log.d(TAG, " metaData Value in BroadcastReceiver == " + dataValue);

        return dataValue;
    }

    /**
     * 在服务中获取Manifest文件里的meta-data信息
     */
    public static String getMetaDataInService(Context ctx, Class<?> service, String dataName){
        String dataValue = null;
        ServiceInfo serviceInfo = null;
        // Same pattern as the receiver lookup: the class must match a service declared in this
        // package's manifest.
        ComponentName cn=new ComponentName(ctx, service);

        try {
            serviceInfo = ctx.getPackageManager()
                    .getServiceInfo(cn,
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Bundle bundle = serviceInfo.metaData;
        dataValue = bundle == null ? null : bundle.getString(dataName);
        Log.d(TAG, " metaData Value in Service == " + dataValue);
        return dataValue;
    }
}
