/*
 * Receives one ResultInfo when a provider or order operation finishes.
 */
package com.cybenia.user.distribute;

import com.cybenia.common.model.ResultInfo;

public interface IResultInfoCallBack {
	void onResultReceived(ResultInfo resultInfo);
}
