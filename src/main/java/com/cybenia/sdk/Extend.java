/*
 * Maps numeric function ids to SDK actions: callers may check isFunctionSupported, then call
 * callFunctionWithParamsCallBack, which hands the activity and callback to the matching handler.
 */
package com.cybenia.sdk;

import android.app.Activity;

import com.cybenia.common.callback.ExtendCallBack;
import com.cybenia.user.AldUserSDK;

/**
 * Extended functions reached by number: 103 customer service, 105 app store jump.
 */
public class Extend {
    public static final int FUNCTION_CUSTOMER_SERVICE = 103;
    public static final int FUNCTION_APP_STORE = 105;

    private static class SingletonHolder {
        private static final Extend INSTANCE = new Extend();
    }

    public static Extend getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Extend() {
    }

    public boolean isFunctionSupported(int functionId) {
        return functionId == FUNCTION_CUSTOMER_SERVICE || functionId == FUNCTION_APP_STORE;
    }

    /**
     * Runs the function; an unsupported one reports onFailed.
     */
    public void callFunctionWithParamsCallBack(Activity activity, int functionId, ExtendCallBack callBack) {
        // For a supported id the handler reports the result; only an unknown id gets onFailed
        // here.
        if (functionId == FUNCTION_CUSTOMER_SERVICE) {
            GameSdkImpl.getInstance().skipCustomerService(activity, callBack);
        } else if (functionId == FUNCTION_APP_STORE) {
            AldUserSDK.getInstance().transferToAppStore(activity, callBack);
        } else {
            // The callback must not be null, or an unknown id throws instead of reporting failure.
            callBack.onFailed();
        }
    }
}
