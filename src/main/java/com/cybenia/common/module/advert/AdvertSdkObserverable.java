package com.cybenia.common.module.advert;

import android.content.Context;

import com.cybenia.common.module.advert.conts.AdvertStatusEnum;

/**
 * Keeps the advert reporters and passes each event on to them.
 */
public interface AdvertSdkObserverable {
    void notifyAdvertReport(Context context, AdvertStatusEnum status, Object data);

    void registerAdvert(AdvertSdkObserver observer);

    void removeAdvert(AdvertSdkObserver observer);

    void trackEvent(Context context, String orderID, String data);
}
