package com.cybenia.user.distribute;

import com.cybenia.common.model.ResultInfo;

/**
 * A store SDK's purchase result together with the callback the SDK wants called once the server
 * has checked it (code 0 or -1), e.g. to consume the purchase.
 */
public interface IResultInfoWithCallback {
    void onResultReceived(ResultInfo info, IResultInfoCallBack callBack);
}
