/*
 * Hosts the Egret game runtime and forwards lifecycle events to the DorratiaHwOpenSDK singleton.
 * On create it fetches a remote version number; the download callback stores it and signals a
 * main-looper Handler, which waits 2.5 s and then builds the runtime, choosing the entry page by
 * that version. Until then the activity shows its own layout; afterwards the runtime's root frame
 * shows, with a background image that other code can add or remove from any thread. Low-memory
 * trims are reported once through GameSdkBridge.
 */
package com.ixsanor.gw;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import app.DrawableIds;
import app.LayoutIds;
import app.SdkConfig;

import com.dorratia.cdk.DorratiaHwOpenSDK;

import java.util.Random;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private EgretNativeAndroid egretNative;

    private final String tag = "MainActivity";

    /**
     * Request code matched in onRequestPermissionsResult; a result with this code starts the
     * version fetch again.
     */
    private int permissionRequestCode = 10000;

    private ImageView backgroundImage = null;

    private FrameLayout rootLayout = null;
    private FrameLayout.LayoutParams imageLayoutParams;


    /**
     * Set by the version download callback and read when loadGame builds the runtime; it stays 0
     * until a fetch succeeds, and 0 selects the non-cdn entry page.
     */
    private int remoteVersion;
    private Handler handler;
    private Handler.Callback handlerCallback;
    /**
     * Lowest remote version that selects the cdn entry page; compared in initEgret.
     */
    private int versionThreshold = 5;
    /**
     * The what value that the download callback sends and handleMessage matches to schedule
     * loadGame.
     */
    private int versionMessage = 1;
    /**
     * Failed fetches so far; never reset, so it counts across all requestVersion calls in this
     * activity's life.
     */
    private int retryCount = 0;

    private void initEgret(int remoteVersion){
        if (this.egretNative == null){
            this.egretNative = new EgretNativeAndroid(this);
        }

        // 判断是否支持OpenGL ES 2.0
        if (!this.egretNative.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            // Returning here leaves the activity's own layout on screen and the runtime
            // uninitialized.
            return;
        }

        // 扩展属性配置, 需保证在初始化之前配置完毕
        CacheManager.init(this);
        this.egretNative.config.showFPS = false;
        this.egretNative.config.fpsLogTime = 30;
        this.egretNative.config.disableNativeRender = false;
        this.egretNative.config.clearCache = false;
        this.egretNative.config.loadingTimeout = 20;
        this.egretNative.config.immersiveMode = true;
        this.egretNative.config.useCutout = false;
        this.egretNative.config.preloadPath = SdkConfig.preloadPath;

        String gameEntryUrl;
        Boolean cdnEnabled = false;
        // E.g. remoteVersion 5 gives the cdn page and cdnEnabled true; 4 gives the other page with
        // cdnEnabled false.
        if (this.versionThreshold <= remoteVersion){
            gameEntryUrl = "https://cdn.example/index_dis.html";
            cdnEnabled = true;
        } else {
            gameEntryUrl = "https://dev.example/index_dev.html";
        }

        // The cdn choice is published to SdkConfig and to the registered callbacks before
        // initialize, so both see the same mode as the page that loads.
        SdkConfig.setCdnEnabled(cdnEnabled);
        GameSdkBridge.registerCallbacks(this.egretNative, cdnEnabled);

        if (! this.egretNative.initialize(gameEntryUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // The runtime's frame replaces the mainactivity layout set in onCreate.
        this.rootLayout = this.egretNative.getRootFrameLayout();
        setContentView(this.rootLayout);

        this.backgroundImage = new ImageView(this);
        this.backgroundImage.setImageDrawable(getResources().getDrawable(DrawableIds.game_back));
        this.backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.imageLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The background is added only after rootLayout exists, because addBackground checks
        // rootLayout and would otherwise do nothing.
        addBackground();
    }


    private void requestVersion(){
        // The random float makes each request URL differ from the last.
        Random random = new Random();
        float r = random.nextFloat();
        String verRequestUrl = "https://login.example/ver/getnative?snkey="+SdkConfig.snKey + "&ran=" + r;

        ResourceDownloader.fetchBytes(verRequestUrl, new ByteArrayCallback() {
            @Override
            public void onDownloaded(String resourceUrl, byte[] payload) {
                // A null payload counts as a failure and is retried; a parse error or a missing
                // key is only printed, with no retry, and no message is sent.
                if(payload!=null){
                    try{
                        String ver = new String(payload, "UTF-8");

                        JSONObject json = new JSONObject(ver);
                        remoteVersion = json.getInt(SdkConfig.snKey);
                        // Handing off through the main-looper handler moves the follow-up onto the
                        // main thread, whatever thread this callback runs on.
                        handler.sendEmptyMessage(versionMessage);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else{
                    retryCount++;
                    // With the counter at 1, 2 and 3 it fetches again, so there is one request
                    // plus up to three retries; the fourth failure only logs.
                    if (retryCount <=3){
                        requestVersion();
                    } else {
                        Log.d(MainActivity.this.tag, "请求版本号失败！");
                    }
                }
            }

        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Lets the SDK see the base context as soon as it is attached, which is before onCreate.
        DorratiaHwOpenSDK.getInstance().attachBaseContext(this,newBase);
    }

    public void loadGame(){
        initEgret(remoteVersion);
    }
    public void exitActivity(){
        // Posting to the UI thread lets callers on other threads close the activity.
        runOnUiThread(new Runnable() {
            public void run() {
                MainActivity.this.finish();
            }
        });
    }

    public void removeBackground(){
        // Checked here to skip the post when nothing is attached, and again on the UI thread
        // because the image may be removed in between.
        if ((this.backgroundImage != null) && this.backgroundImage.getParent() != null){
            runOnUiThread(new Runnable() {
                public void run() {
                    try{
                        if ((MainActivity.this.backgroundImage != null) && MainActivity.this.backgroundImage.getParent() != null) {
                            ((ViewGroup)MainActivity.this.backgroundImage.getParent()).removeView(MainActivity.this.backgroundImage);
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    public void addBackground(){
        runOnUiThread(new Runnable() {
            public void run() {
                // Adds only when the root exists and the image has no parent, so repeated calls
                // never attach it twice.
                if ((MainActivity.this.rootLayout != null) && (MainActivity.this.backgroundImage != null) && (MainActivity.this.backgroundImage.getParent() == null)){
                    MainActivity.this.rootLayout.addView(MainActivity.this.backgroundImage, MainActivity.this.imageLayoutParams);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DorratiaHwOpenSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DorratiaHwOpenSDK.getInstance().onAttachedToWindow(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity by default; the SDK's exit
        // handles it instead.
        DorratiaHwOpenSDK.getInstance().exit(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutIds.mainactivity);
        GameSdkBridge.init(this);

        handlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MainActivity.this.versionMessage){
                    // The delayed load goes to the same main-looper handler, so it runs there
                    // 2.5 s later, and onDestroy removes it with the message.
                    MainActivity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.loadGame();
                        }
                    }, 2500);

                    return true;
                }

                return false;
            }
        };
        // Created before requestVersion, since the download callback sends to this handler and
        // would fail on a null one.
        this.handler = new Handler(Looper.getMainLooper(), handlerCallback);

        requestVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DorratiaHwOpenSDK.getInstance().onDestroy(this);
        if (this.handler != null){
            // Dropping all messages and callbacks cancels a pending version message or the delayed
            // loadGame, so the runtime is not built after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DorratiaHwOpenSDK.getInstance().onDetachedFromWindow(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DorratiaHwOpenSDK.getInstance().onNewIntent(this,intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // egretNative is null until loadGame runs, so pause here and resume in onResume are
        // skipped before that.
        if (this.egretNative != null) {
            this.egretNative.pause();
        }
        DorratiaHwOpenSDK.getInstance().onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DorratiaHwOpenSDK.getInstance().onRequestPermissionsResult(this,requestCode, permissions,grantResults);
        if(requestCode==permissionRequestCode){

            requestVersion();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DorratiaHwOpenSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.egretNative != null) {
            this.egretNative.resume();
        }
        DorratiaHwOpenSDK.getInstance().onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DorratiaHwOpenSDK.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DorratiaHwOpenSDK.getInstance().onStop(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Only the two running-state levels pass; e.g. TRIM_MEMORY_UI_HIDDEN or
        // TRIM_MEMORY_COMPLETE return here.
        if( level != TRIM_MEMORY_RUNNING_MODERATE && level != TRIM_MEMORY_RUNNING_CRITICAL) {
            return;
        }
        if( ! GameSdkBridge.sdkInitialized ){
            return;
        }
        // the low-memory report is only sent once
        if (GameSdkBridge.lowMemoryReported) {
            return;
        }

        ActivityManager am = (ActivityManager)super.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        long memSize = mi.availMem;
        // Integer division drops the fraction before widening: 1,600,000,000 bytes gives 1525,
        // stored as 1525.0 and sent as "1525.0M".
        double availMegabytes =  memSize / (1024 * 1024);

        JSONObject extJson = new JSONObject();
        try {
            extJson.put("onLowMemory", level);
            extJson.put("memSize", memSize);
            extJson.put("availMen", availMegabytes + "M");
            GameSdkBridge.sendStatusUpdate(extJson);
            // Set only after the send call returns, so a JSONException leaves the flag false and a
            // later trim tries again.
            GameSdkBridge.lowMemoryReported = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DorratiaHwOpenSDK.getInstance().onWindowFocusChanged(this,hasFocus);
    }
}
