package com.dorratia;

import android.app.Application;

import com.cybenia.sdk.AldGameManger;

public class DorratiaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
       // Hands the application to the Ald SDK right after base setup, before any activity is
       // created.
       AldGameManger.getInstance().applicationOnCreate(this);

    }

}
