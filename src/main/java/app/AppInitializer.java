package app;

import android.app.Application;

import com.ixsanor.gw.cache.CacheConfig;

import java.io.File;

/**
 * App setup that runs once at process start, after the channel SDK's.
 */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        return instance;
    }

    /**
     * Makes the cache root and Egret's preload path one directory: the external cache dir, which
     * CacheManager picks again when it exists, else the internal one, which CacheManager then
     * keeps.
     */
    public void init(Application app) {
        File dir = app.getExternalCacheDir();
        if (dir == null) {
            dir = app.getCacheDir();
        }
        CacheConfig.cacheRoot = dir.getPath() + "/";
        SdkConfig.preloadPath = CacheConfig.cacheRoot;
    }
}
