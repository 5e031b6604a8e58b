package com.cybenia.common.distribute;

/**
 * Receiver of a channel's pay notification (ChannelCallbackImpl.noticeOrder).
 */
public interface IPayNotifyBack {
}
