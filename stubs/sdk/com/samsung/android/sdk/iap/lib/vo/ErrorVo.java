// Stand-in for Samsung IAP's error of a request; a new one means no error (IAP_ERROR_NONE).
package com.samsung.android.sdk.iap.lib.vo;

import com.samsung.android.sdk.iap.lib.constants.HelperDefine;

public class ErrorVo {
    private int errorCode = HelperDefine.IAP_ERROR_NONE;
    private String errorString = "";

    public void setError(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public String getErrorDetailsString() {
        return errorCode + ": " + errorString;
    }
}
