// Stand-in for Samsung IAP's constants: the no-error code and the operation mode.
package com.samsung.android.sdk.iap.lib.constants;

public class HelperDefine {
    public static final int IAP_ERROR_NONE = 0;

    public enum OperationMode {
        OPERATION_MODE_PRODUCTION
    }
}
