/*
 * Keeps a disk cache of game resources and reports its state to the game through
 * GameSdkBridge.sendToGame, using static state that every method shares. init sets up that state:
 * it stores the activity, requires mounted external storage, disables caching when the md5
 * manifest ships in assets, and builds cacheDir from the external cache directory plus a path
 * derived from CacheConfig.baseUrl. loadResource then answers CACHE_SETUP, downloading the named
 * md5 file when neither assets nor the cache hold it. loadUrl downloads single resources and
 * answers RES_UPDATE, and recordFailure turns caching off after five failures.
 */
package com.ixsanor.gw;

import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixsanor.gw.cache.CacheConfig;

public abstract class CacheManager {
    private static String TAG = "RuPmCacheProxy";

    /**
     * Absolute cache path built in createCacheDir; other paths are appended to it with no
     * separator, so it is expected to end in '/'. It stays null until createCacheDir reaches its
     * assignment.
     */
    static String cacheDir;
    static File cacheDirFile;
    static MainActivity activity;
    static String NATIVE_MD5_PATH = "resource/native_md5_file.json";
    static String LOCAL_MD5_PATH = "resource/local_md5.json";

    /**
     * Starts true; init, loadResource, createCacheDir and recordFailure can set it false, and
     * nothing in this class sets it back to true.
     */
    static Boolean cacheAvailable = true;
    /**
     * Set by the first loadResource call and never cleared here, so only that call performs the
     * checks.
     */
    static Boolean loading = false;

    static int failureCount = 0;

    static String getTag() {
        return TAG;
    }

    /**
     * 缓存初始化请求
     */
    public static void loadResource(JSONObject data) {
        // Every call after the first just replies with the current availability.
        if (loading == true) {
            sendResult(JsActions.CACHE_SETUP, cacheAvailable);
            return;
        }

        loading = true;

        if (data == null) {
            cacheAvailable = false;
            sendResult(JsActions.CACHE_SETUP, cacheAvailable);
            return;
        }

        try {
            // A missing "filename" key throws JSONException and disables the cache; e.g.
            // "native_md5_x.json" becomes "resource/native_md5_x.json", looked up under game/ in
            // assets first, then under cacheDir.
            String nativeMd5Path = "resource/" + data.getString("filename");
            if (resourceExistsInAssets(nativeMd5Path) || isResourceCached(nativeMd5Path)) {
                sendResult(JsActions.CACHE_SETUP, cacheAvailable);
            } else {
                // One old native_md5_ file is removed before the new one is fetched; the callback
                // replies with cacheAvailable and ignores the download result.
                deleteNativeMd5Files();
                ResourceDownloader.downloadFile(nativeMd5Path, new BooleanCallback() {
                    @Override
                    public void onResult(String filepath, Boolean result) {
                        sendResult(JsActions.CACHE_SETUP, cacheAvailable);
                    }
                });
            }
        } catch (JSONException e) {
            cacheAvailable = false;
            sendResult(JsActions.CACHE_SETUP, cacheAvailable);
        }
    }

    /**
     * 从asset中读取 native_md5_file.json
     * @return 是否存在
     */
    private static Boolean resourceExistsInAssets(String md5path) {
        byte[] buffer = readAssetBytes(md5path);
        if (buffer != null && buffer.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * 缓存目录中是否存在native_md5_file.json
     * @return 是否存在
     */
    private static Boolean isResourceCached(String md5path) {
        try {
            if (cacheDirFile != null) {
                File file = new File(cacheDir + md5path);
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * 删除缓存目录中的 native_md5_file.json
     * @return 是否删除成功
     */
    private static Boolean deleteCachedResource(String md5path) {
        try {
            if (cacheDirFile != null) {
                File file = new File(cacheDir + md5path);
                if (file.exists()) {
                    // Returns false when cacheDirFile is null, the file is absent, or an exception
                    // occurs.
                    return file.delete();
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * 删除缓存目录中找到的第一个native_md5_文件
     */
    private static void deleteNativeMd5Files() {
        if (cacheDir == null) {
            return;
        }

        String path = cacheDir + "resource/";
        File dstDirFile = new File(path);
        if (dstDirFile.exists()) {
            try {
                File[] files = dstDirFile.listFiles();
                int cnt = files != null ? files.length : 0;
                for (int i = 0; i < cnt; i++) {
                    File file = files[i];
                    if (file.isFile()) {
                        String filename = file.getName();
                        // Any regular file whose name contains native_md5_ matches; the method
                        // returns after deleting the first, and listFiles gives no ordering
                        // guarantee.
                        if (filename.indexOf("native_md5_") < 0) {
                            continue;
                        }
                        file.delete();
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // 取URL的目录部分，并转换成可用作本地路径的形式
    public static String buildCacheSubdir(String source) {
        return source.substring(0, source.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

    /**
     * 初始化缓存的目录
     */
    public static void init(MainActivity activity) {
        // Stored before the null check, so a null argument also clears any earlier activity.
        CacheManager.activity = activity;
        if (CacheManager.activity == null) {
            cacheAvailable = false;
            Log.d(TAG, "缓存目录初始化失败, 权限不足!");
            return;
        }

        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            cacheAvailable = false;
            Log.d(TAG,"未找到sdcard!");
            return;
        }

        // 如果assets中存在native_md5_file.json，禁止使用缓存功能
        if (resourceExistsInAssets(NATIVE_MD5_PATH)) {
            cacheAvailable = false;
            Toast.makeText(CacheManager.activity, "请删除文件assets/game/resource/native_md5_file.json", Toast.LENGTH_LONG).show();
            return;
        }

        createCacheDir();
        if (isResourceCached(NATIVE_MD5_PATH)) {
            deleteCachedResource(NATIVE_MD5_PATH);
        }
    }

    /**
     * Sizes the buffer from available() and fills it with one read; returns null when the asset
     * under game/ is missing or reports zero bytes, or when any exception is thrown, including
     * from a null activity.
     */
    private static byte[] readAssetBytes(String filename) {
        try {
            InputStream is = activity.getAssets().open("game/" + filename);
            int size = is.available();
            if (size > 0) {
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                return buffer;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 创建缓存目录
     */
    private static void createCacheDir() {
        try {

            // This local shadows the static cacheDirFile; when the system returns null,
            // CacheConfig.cacheRoot keeps whatever value it already had.
            File cacheDirFile = activity.getExternalCacheDir();
            if(cacheDirFile != null){
                CacheConfig.cacheRoot = cacheDirFile.getPath() + "/";
            }

            // CacheConfig.baseUrl must be set before init; a null value throws here and lands in
            // the catch, leaving cacheDir unassigned.
            cacheDir = CacheConfig.cacheRoot + buildCacheSubdir(CacheConfig.baseUrl);
            CacheManager.cacheDirFile = new File(cacheDir);
            if (!CacheManager.cacheDirFile.exists()) {
                CacheManager.cacheDirFile.mkdirs();
            }

            Log.d(TAG, "缓存目录：" + cacheDir);
        } catch (Exception e) {
            cacheAvailable = false;
            Log.d(TAG, "创建缓存目录失败！" + e.getMessage());
        }
    }

    public static void saveLocalMd5(String data) {
        // Silently skips writing when there is no data or the cache directory does not exist.
        if (data == null || cacheDirFile == null || !cacheDirFile.exists()) {
            return;
        }

        try {
            // Encodes with the platform default charset; the stream below overwrites any earlier
            // local_md5.json.
            byte[] bytes = data.getBytes();
            File file = new File(cacheDir + LOCAL_MD5_PATH);
            if (!file.exists()) {
                File parent = new File(file.getParent());
                if (!parent.exists()) {
                    parent.mkdirs();
                }
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
                out.flush();
            }
        } catch (Exception e) {
            Log.d(TAG, "缓存数据保存失败!");
        }
    }

    /*
    * 记录失败次数，失败5次后禁用缓存
    * */
    public static void recordFailure(){
        failureCount ++;

        // failureCount is never reset here, so once it reaches five every further call sends
        // CACHE_CHANGE with r = 0 again.
        if(failureCount >= 5){
            cacheAvailable = false;
            sendResult(JsActions.CACHE_CHANGE, cacheAvailable);
        }
    }

    private static void reportResourceLoad(String url, Boolean result) {
        // With no url nothing is sent at all; otherwise the game gets {"url": url, "r": 1 or 0}.
        if (url == null || url.equals("")) {
            return;
        }

        try {
            JSONObject response = new JSONObject();
            Log.d(TAG, "=============================================！" + url);
            response.put("url", url);
            response.put("r", result ? 1 : 0);
            GameSdkBridge.sendToGame(JsActions.RES_UPDATE, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void sendResult(String action, Boolean result) {
        try {
            JSONObject response = new JSONObject();
            response.put("r", result ? 1 : 0);
            GameSdkBridge.sendToGame(action, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void loadUrl(JSONObject data) {
        if (data == null) {
            return;
        }

        String url = null;
        try {
            url = data.getString("url");
            if (!cacheAvailable) {
                reportResourceLoad(url,false);
                return;
            }

            ResourceDownloader.downloadFile(url, new BooleanCallback() {
                @Override
                public void onResult(String filepath, Boolean result) {
                    if(result){
                        Log.d(getTag(), "加载资源：" + filepath);
                    }
                    // Reports the callback's filepath, not the requested url, as the url field.
                    reportResourceLoad(filepath,result);
                }
            });
        } catch (JSONException error) {
            // If the "url" key was missing, url is still null and reportResourceLoad sends
            // nothing.
            reportResourceLoad(url,false);
        }
    }
}
