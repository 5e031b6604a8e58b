/*
 * Keeps an ordered list of advert observers and sends each status report and each track event to
 * every registered observer in registration order. The constructor reads ADVERT_REPORT_SWITCH from
 * the SDK config file, with "true" as the default. Only when the value is exactly "true" are the
 * Firebase and AppsFlyer observers registered. Any other value leaves the list empty until callers
 * register their own observers.
 */
package com.cybenia.common.module.advert;

import android.content.Context;

import com.cybenia.common.module.advert.conts.AdvertStatusEnum;
import com.cybenia.common.module.advert.impl.AppFlyerAdvertApi;
import com.cybenia.common.module.advert.impl.FireBaseAdvertApi;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.sdk.GameSdkImpl;

import java.util.ArrayList;
import java.util.List;

public class AdvertSdkObserverImpl implements AdvertSdkObserverable {

    private List<AdvertSdkObserver> mListAdvert;

    private static boolean isAdvertPackage;

    public AdvertSdkObserverImpl() {

        mListAdvert = new ArrayList<AdvertSdkObserver>();

        isAdvertPackage = true;

        // Needs GameSdkImpl's application context to exist already, because that context is passed
        // to readConfigFromFile.
        String advert_switch = Utils.ConfigUtil.readConfigFromFile(GameSdkImpl.getInstance().mApplicationContext,"ADVERT_REPORT_SWITCH","true");

        if (advert_switch.equals("true")) {
            //firebase
            registerAdvert(FireBaseAdvertApi.getInstance());

            //appflyer
            registerAdvert(AppFlyerAdvertApi.getInstance());
        }
    }

    @Override
    public void notifyAdvertReport(Context context,AdvertStatusEnum status,Object data) {
        if(!mListAdvert.isEmpty()){
            // The loop walks the ArrayList directly, so an observer that registers or removes an
            // observer during the callback makes the iterator throw
            // ConcurrentModificationException.
            for( AdvertSdkObserver observer : mListAdvert ){
                observer.reportAdvertEvent(context,status,data);
            }
        }
    }

    @Override
    public void registerAdvert(AdvertSdkObserver observer) {
        // Null observers are dropped, so the notify loops never call into null.
        if (observer != null) {
            // Duplicates are not checked: adding the same observer twice makes it receive each
            // report twice.
            mListAdvert.add(observer);
        }
    }

    @Override
    public void removeAdvert(AdvertSdkObserver observer) {
        if(!mListAdvert.isEmpty()){
            // List.remove drops only the first matching entry and does nothing if the observer is
            // absent.
            mListAdvert.remove(observer);
        }
    }

    @Override
    public void trackEvent(Context context, String orderID, String data) {
        FLogger.d("额外上报事件：" + orderID);

        if (!mListAdvert.isEmpty()) {
            for (AdvertSdkObserver observer : mListAdvert) {
                observer.reportTrackEvent(context, orderID, data);
            }
        }
    }

}
