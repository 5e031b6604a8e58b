package com.dorratia.cdk.inter;

/**
 * Callback of AbstractSDK.getSwitchStat, which the base class leaves to channels.
 */
public interface SwitchCallback {
}
