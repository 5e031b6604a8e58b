package com.ixsanor.gw.cache;

/**
 * Settings of the game's resource cache.
 */
public class CacheConfig {
    /**
     * Directory that holds the cache, ending in '/'. AppInitializer sets it at start and
     * CacheManager replaces it with the external cache dir when there is one.
     */
    public static String cacheRoot;
    /**
     * The game's entry page. Its directory names the cache folder under cacheRoot, in the layout
     * Egret uses under its preload path (https/cdn.example/).
     */
    public static String baseUrl = "https://cdn.example/index_dis.html";
    /**
     * Prefix of every resource download: the directory of baseUrl.
     */
    public static String resourceUrl = "https://cdn.example/";

    /**
     * The path of a resource relative to resourceUrl, which is also its path in the cache: any
     * query is dropped and a leading resourceUrl removed, e.g.
     * "https://cdn.example/resource/a.json?v=2" gives "resource/a.json". A relative path comes back
     * unchanged, so applying it twice gives the same name.
     */
    public static String getFileName(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (name.startsWith(resourceUrl)) {
            name = name.substring(resourceUrl.length());
        }
        return name;
    }
}
