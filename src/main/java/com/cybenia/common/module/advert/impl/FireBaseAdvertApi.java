package com.cybenia.common.module.advert.impl;

import android.content.Context;

import com.cybenia.common.module.advert.AdvertSdkObserver;
import com.cybenia.common.module.advert.conts.AdvertStatusEnum;
import com.cybenia.common.util.futils.FLogger;

/**
 * Firebase reporter. No Firebase SDK is part of this build, so it only writes each event to the
 * SDK log.
 */
public class FireBaseAdvertApi implements AdvertSdkObserver {

    private static FireBaseAdvertApi advertImpl;

    private FireBaseAdvertApi() {
    }

    public static FireBaseAdvertApi getInstance() {
        if (null == advertImpl) {
            advertImpl = new FireBaseAdvertApi();
        }
        return advertImpl;
    }

    @Override
    public void reportAdvertEvent(Context context, AdvertStatusEnum status, Object data) {
        FLogger.d("firebase", "event: " + status.name() + (data == null ? "" : " " + data));
    }

    @Override
    public void reportTrackEvent(Context context, String orderID, String data) {
        FLogger.d("firebase", "track event: " + orderID + " " + data);
    }
}
