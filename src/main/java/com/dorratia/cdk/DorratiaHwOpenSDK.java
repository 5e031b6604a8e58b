/*
 * Lazily creates one shared AbstractSDK by reflectively instantiating Channel, using
 * double-checked locking on a volatile field. If construction throws, the error is logged, null is
 * returned, and the next call tries again.
 */
package com.dorratia.cdk;

import android.util.Log;

import com.dorratia.Channel;

public class DorratiaHwOpenSDK extends AbstractSDK{

   private volatile static AbstractSDK instance;
    public static AbstractSDK getInstance() {
        if (null == instance) {
            synchronized (DorratiaHwOpenSDK.class) {
                if (null == instance) {
                    try {
                        instance = Channel.class.newInstance();
                    } catch (Exception e) {
                        Log.e("[DorratiaOpenSDK]", "渠道类生成失败------>" + e.getMessage());
                    }
                }
            }
        }
        return instance;
    }

}
