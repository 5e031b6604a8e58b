package com.cybenia.common.distribute;

import android.app.Application;
import android.content.Context;

/**
 * Application hooks a channel may take.
 */
public interface IApplication {
    void attachBaseContext(Application app, Context base);

    void applicationOnCreate(Application app);
}
