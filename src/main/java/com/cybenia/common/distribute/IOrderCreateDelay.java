package com.cybenia.common.distribute;

import com.cybenia.api.ApiCallBack;
import com.cybenia.sdk.model.OrderInfo;

/**
 * Creates the server order once the pay type is known.
 */
public interface IOrderCreateDelay {
    void orderCreateWithPayType(OrderInfo orderInfo, String payType, ApiCallBack apiCallBack);
}
