/*
 * Initializes the SDK once per process with the ids from SdkConfig, after the base application's
 * own setup and before AppInitializer runs.
 */
package com.ixsanor.gw;

import app.AppInitializer;
import app.SdkConfig;

import com.dorratia.DorratiaApplication;
import com.dorratia.cdk.DorratiaHwOpenSDK;

public class MyApplication extends DorratiaApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        DorratiaHwOpenSDK.getInstance().onApplication(this, Integer.valueOf(SdkConfig.appId), SdkConfig.channelId,SdkConfig.snKey,SdkConfig.platformId);
        AppInitializer.getInstance().init(this);
    }

}
