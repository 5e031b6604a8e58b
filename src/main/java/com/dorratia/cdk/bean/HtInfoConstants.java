package com.dorratia.cdk.bean;

/**
 * Context of the SDK error logs (LogCollectionEvent), filled in as the SDK learns it. A null value
 * is left out of the log.
 */
public class HtInfoConstants {
    public static String game;
    public static String zone_key;
    public static String sid;
    public static String uid;
    public static String sdk_data;
    public static String openid;
}
