package app;

/**
 * The app's settings for the channel SDK (MyApplication hands them to onApplication) and for the
 * Egret runtime (MainActivity).
 */
public class SdkConfig {
    /**
     * 用户中心平台游戏ID. Numeric text: MyApplication turns it into the SDK's gameId.
     */
    public static String appId = "1001";
    /**
     * Becomes the SDK's zoneKey.
     */
    public static String channelId = "331";
    /**
     * Becomes the SDK's snKey; also the snkey of the version request and the key of its answer.
     */
    public static String snKey = "gw";
    /**
     * Becomes the SDK's tsKey.
     */
    public static String platformId = "1";
    /**
     * Egret's preload directory, an absolute path ending in '/'. AppInitializer sets it to the
     * cache root, so the runtime finds the files CacheManager downloads.
     */
    public static String preloadPath;

    private static Boolean cdnEnabled = false;

    /**
     * Whether the remote version chose the distribution (CDN) entry page.
     */
    public static void setCdnEnabled(Boolean cdnEnabled) {
        SdkConfig.cdnEnabled = cdnEnabled;
    }
}
