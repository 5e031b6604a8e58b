/*
 * Runs the parent application setup, then hands this application to the AldGameManger singleton.
 */
package com.dorratia;

import com.cybenia.sdk.AldGameManger;
import com.cybenia.sdk.AldSPApplication;

public class DorratiaApplication extends AldSPApplication {

    @Override
    public void onCreate() {
        super.onCreate();
       AldGameManger.getInstance().applicationOnCreate(this);

    }

}
