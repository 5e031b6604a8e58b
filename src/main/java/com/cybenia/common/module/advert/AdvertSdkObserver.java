/*
 * A reporter that receives advert events and order-tagged track events from the observable;
 * FireBaseAdvertApi, for one, only logs them.
 */
package com.cybenia.common.module.advert;

import android.content.Context;

import com.cybenia.common.module.advert.conts.AdvertStatusEnum;

/**
 * An advert/analytics reporter that AdvertSdkObserverImpl notifies.
 */
public interface AdvertSdkObserver {
    void reportAdvertEvent(Context context, AdvertStatusEnum status, Object data);

    void reportTrackEvent(Context context, String orderID, String data);
}
