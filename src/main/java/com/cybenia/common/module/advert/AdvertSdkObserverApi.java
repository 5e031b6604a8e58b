/*
 * Lazily created singleton front end that passes every call straight to one AdvertSdkObserverImpl,
 * which holds the observer list and does the fan-out. The two-argument notifyAdvertReport fills in
 * GameSdkImpl's application context itself, so that context has to be set before this overload is
 * used.
 */
package com.cybenia.common.module.advert;

import android.content.Context;

import com.cybenia.common.module.advert.conts.AdvertStatusEnum;
import com.cybenia.sdk.GameSdkImpl;

public class AdvertSdkObserverApi {

    private static AdvertSdkObserverApi advertImpl;

    private AdvertSdkObserverImpl impl;

    /**
     * Building the implementation reads the config file and may register the reporting observers,
     * so this work happens on the first getInstance call.
     */
    private AdvertSdkObserverApi() {
        impl = new AdvertSdkObserverImpl();
    }

    public static AdvertSdkObserverApi getInstance() {
        if( null == advertImpl ){
            advertImpl = new AdvertSdkObserverApi();
        }
        return advertImpl;
    }

    public void notifyAdvertReport(Context context, AdvertStatusEnum status, Object data) {
        impl.notifyAdvertReport(context,status,data);
    }

    public void registerAdvert(AdvertSdkObserver observer) {
        impl.registerAdvert(observer);
    }

    public void removeAdvert(AdvertSdkObserver observer) {
        impl.removeAdvert(observer);
    }

    public void trackEvent(Context context, String orderID, String data) {
        impl.trackEvent(context, orderID, data);
    }

    public void notifyAdvertReport(AdvertStatusEnum status,Object data) {
        impl.notifyAdvertReport(GameSdkImpl.getInstance().mApplicationContext,status,data);
    }

}
