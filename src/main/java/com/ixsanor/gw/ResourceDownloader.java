/*
 * Fetches remote files with one shared OkHttp client, either into the disk cache or as bytes
 * handed to a caller. A cache download takes its name from CacheConfig.getFileName, requests
 * CacheConfig.resourceUrl plus that name, and parks its callback in pendingCallbacks. The shared
 * downloadCallback finds that callback through the request tag and writes the body with
 * saveToFile. Byte fetches carry their callback as the tag instead. Callbacks run on OkHttp's
 * worker threads, not the caller's.
 */
package com.ixsanor.gw;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.ixsanor.gw.cache.CacheConfig;

abstract class ResourceDownloader {
    private static String tag="ResourceUtils";
    /**
     * Maps each name to its waiting callback. It is a concurrent map because it is read and
     * cleared from network threads.
     */
    private static Map pendingCallbacks= new ConcurrentHashMap();
    private static OkHttpClient httpClient = new OkHttpClient();

    public static void downloadFile(String path, BooleanCallback callback) {
        String fname=CacheConfig.getFileName(path);

        // A second request for a name that is still pending returns here, and its callback is
        // never called; only the first caller hears the result.
        if(pendingCallbacks.get(fname)!=null)
            return;

        pendingCallbacks.put(fname, callback);

        String url_path=CacheConfig.resourceUrl+ fname;

        Request request = new Request.Builder()
                .url(url_path)
                .tag(fname)
                .build();

        httpClient.newCall(request).enqueue(downloadCallback);
    }

    public static void fetchBytes(String url, ByteArrayCallback callback) {
        // An empty URL is answered at once, on the caller's thread, with null data.
        if(url.equals("")) {
            if(callback!=null)
                callback.onDownloaded(url, null);
            return;
        }

        Request request = new Request.Builder()
                .url(url)
                .tag(callback)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                ByteArrayCallback callback = (ByteArrayCallback)call.request().tag();
                if(callback!=null)
                    callback.onDownloaded(call.request().url().toString(), null);
            }

            public void onResponse(Call call, Response response) throws IOException {
                ByteArrayCallback callback = (ByteArrayCallback)call.request().tag();
                if(callback!=null) {
                    byte data[]=null;
                    // Any status other than 200 gives null data, the same as a network failure.
                    if(response.code()==200)
                        data = response.body().bytes();
                    callback.onDownloaded(call.request().url().toString(), data);
                }
                response.close();
            }
        });
    }

    private static Callback downloadCallback= new Callback() {
        public void onFailure(Call call, IOException e) {
            String fname =(String)call.request().tag();
            BooleanCallback callback=(BooleanCallback)pendingCallbacks.get(fname);
            if(callback!=null) {
                // The entry is removed before the callback runs, so the callback may start a new
                // download of the same name.
                pendingCallbacks.remove(fname);
                callback.onResult(fname, false);
            }
        }

        public void onResponse(Call call, Response response) throws IOException {
            String fname =(String)call.request().tag();
            BooleanCallback callback=(BooleanCallback)pendingCallbacks.get(fname);
            if(callback!=null) {
                pendingCallbacks.remove(fname);
                Boolean saved=false;
                // saved stays false for a non-200 status or a failed write.
                if(response.code()==200)
                    saved=saveToFile(fname,response.body().bytes());
                callback.onResult(fname, saved);
            }
            response.close();
        }
    };

    public static Boolean saveToFile(String path, byte data[]) {
        // Null or empty data is rejected up front. The name is then joined to cacheDir by plain
        // concatenation, with no separator added.
        if(path==null || data==null || data.length==0)
            return false;

        path = CacheConfig.getFileName(path);
        String fullName = CacheManager.cacheDir + path;
        try {
            File file = new File(fullName);
            if(!isInsideCacheDir(file)) {
                Log.d(tag, "保存文件失败:" + fullName);
                return false;
            }
            // An old copy is deleted before rewriting. For a new file, missing parent directories
            // are created first.
            if(file.exists()) {
                file.delete();
            }
            else {
                File fileParent = new File(file.getParent());
                if(!fileParent.exists()) {
                    fileParent.mkdirs();
                }
            }
            try (FileOutputStream out= new FileOutputStream(file)) {
                out.write(data);
                out.flush();
            }
        } catch (Exception e) {
            Log.d(tag, "保存文件失败:" + fullName);
            // Write failures are also counted through CacheManager.recordFailure.
            CacheManager.recordFailure();
            return false;
        }
        return true;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. For example, with
     * cacheDir "/data/c", the file "/data/c/../x" resolves to "/data/x", which fails the prefix
     * "/data/c/". The added separator also keeps "/data/c2/x" from passing.
     */
    private static boolean isInsideCacheDir(File file) throws IOException {
        String base = new File(CacheManager.cacheDir).getAbsoluteFile().getCanonicalPath();
        String target = file.getAbsoluteFile().getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }
}
