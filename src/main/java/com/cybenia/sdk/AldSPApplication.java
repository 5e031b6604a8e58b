package com.cybenia.sdk;

import android.app.Application;

import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory;

/**
 * Must be the application class or one of its superclasses so onCreate runs (DorratiaApplication
 * extends it). billingClient stays null until then and is built once per process. A missing config
 * key becomes an empty string.
 */
public class AldSPApplication extends Application{
    public static RuStoreBillingClient billingClient;
    @Override
    public void onCreate() {
        super.onCreate();

        FLogger.d("rustore---RUSTORE_CONSOLEID:" + Utils.ConfigUtil.readConfigFromFile(this, "RUSTORE_CONSOLEID", ""));
        FLogger.d("rustore---RUSTORE_DEEPLINK:" + Utils.ConfigUtil.readConfigFromFile(this, "RUSTORE_DEEPLINK", ""));

        billingClient = RuStoreBillingClientFactory.INSTANCE.create(
                this,
                Utils.ConfigUtil.readConfigFromFile(this, "RUSTORE_CONSOLEID", ""),
                Utils.ConfigUtil.readConfigFromFile(this, "RUSTORE_DEEPLINK", ""),
                null,
                null,
                true
        );
    }
}
