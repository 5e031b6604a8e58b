/*
 * Acts as a launch screen that, as soon as it is created, starts the game's main activity named by
 * the application meta-data key ALD_GAME_MAIN_ACTIVITY and finishes itself. It also carries two
 * splash views: a white page with a logo drawable, and SplashVideoView, which plays a raw video
 * and reports through a ResultCallBack whose success and failure both lead to launcherActivity.
 * Resources are looked up by type and name through Utils.ResUtil. onDestroy clears any pending
 * Handler posts so a delayed launch cannot run after the activity is gone.
 */
package com.cybenia.user.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.cybenia.common.callback.ResultCallBack;
import com.cybenia.common.util.Utils;
import com.dorratia.cdk.util.ManifestMetaDataUtil;
import com.cybenia.common.util.futils.FLogger;

import java.util.List;

public class AldSplashActivity extends Activity {

    private Handler handle;
    private int showTime = 1500;
    private View view;

    /**
     * Builds a white full-screen LinearLayout with 50 px side padding holding the logo image
     * resolved by name from the drawable resources.
     */
    private View initSplashImageView() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setPadding(50, 0, 50, 0);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageResource(Utils.ResUtil.getResId(this, "drawable", "ald_vt_logo"));
        linearLayout.addView(imageView);

        return linearLayout;
    }



    /**
     * Creates the video splash and wires both callback outcomes to launcherActivity, so the game
     * starts whether the video completes or reports failure.
     */
    private View initSplashVideoView() {

        SplashVideoView splashVideoView = new SplashVideoView(this);
        splashVideoView.showSplashView(this, new ResultCallBack() {
            @Override
            public void onSuccess(String data) {
                FLogger.d("splashVideoView onSuccess msg=" + data);
              launcherActivity();
            }


            @Override
            public void onFailed(String message) {
                FLogger.d("splashVideoView onFailed msg=" + message);
                launcherActivity();
            }
        });
        return splashVideoView;
    }

    /**
     * Resolves the target class name from meta-data at call time and starts it within this
     * package; finish() then removes the splash from the back stack.
     */
    private void launcherActivity(){
        FLogger.d( "SplashView launcherActivity");
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), ManifestMetaDataUtil.getMetaDataInApplication(this, "ALD_GAME_MAIN_ACTIVITY"));
        startActivity(intent);
        finish();
    }


    /**
     * Sets hide-navigation together with immersive mode on the window attributes, so the
     * navigation bar stays hidden until the user swipes from the edge.
     */
    protected void hideBottomUIMenu() {
        Window window = this.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        winParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(winParams);
    }

    /**
     * Builds an intent whose action string is the application's package name and reports whether
     * at least one activity matches it in the default category; the context argument supplies the
     * PackageManager.
     */
    public boolean isIntentExisting(Context context) {
        String packageName = this.getApplication().getPackageName();

        Intent intent = new Intent(packageName);
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // launcherActivity runs before super.onCreate, so the activity starts the game and
        // finishes without setting any content view.
        launcherActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeCallbacksAndMessages(null) drops every pending Runnable and message on the handler
        // before the reference is cleared.
        if(handle != null){
            handle.removeCallbacksAndMessages(null);
            handle = null;
        }
        FLogger.d("AldSplashActivity onDestroy");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (view instanceof LinearLayout) {
            handle.postDelayed(() -> {
                FLogger.d("AldSplashActivity onWindowFocusChanged()");
                launcherActivity();
            }, showTime);
        }

    }

    /**
     * Centres an 800 by 800 px VideoView inside a RelativeLayout with a matching overlay view;
     * showSplashView must run before playback ends because the completion listener uses
     * backgroundColor and whiteView, which only showSplashView sets.
     */
    public static class SplashVideoView extends RelativeLayout {

        int backgroundColor;
        VideoView splashVideoView;
        View whiteView;
        Handler mVideoViewHandler = new Handler();

        public SplashVideoView(Context context) {
            super(context);
        }

        public VideoView initVideoView(Activity activity, ResultCallBack callBack) {

            VideoView splashVideoView = new VideoView(activity);
            // 视频url
            String uri = "android.resource://" + activity.getPackageName() + "/" + Utils.ResUtil.getResId(activity, "raw", "ald_sp");

            splashVideoView.setVideoURI(Uri.parse(uri));
            // seekTo(2) moves to the 2 ms position so a frame can be displayed before playback
            // begins.
            splashVideoView.seekTo(2);// 进度显示

            splashVideoView.setFocusable(true);
            splashVideoView.setZOrderOnTop(true);
            splashVideoView.requestFocus();
            splashVideoView.setBackgroundColor(Color.WHITE);
            // Playback starts only once the media is prepared; the info listener then consumes
            // every info event by returning true.
            splashVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    splashVideoView.start();
                    FLogger.d("splashVideoView onPrepared");
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            return true;
                        }
                    });
                }
            });
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            splashVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    FLogger.d("splashVideoView what=" + what + "extra=" + extra);
                    return true;
                }
            });
            // On completion the video background and the now visible overlay take the page colour,
            // and callBack.onSuccess runs 100 ms later on the handler created with this view.
            splashVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    splashVideoView.setBackgroundColor(backgroundColor);
                    whiteView.setVisibility(View.VISIBLE);
                    mVideoViewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess("");
                        }
                    }, 100);
                }
            });

            return splashVideoView;
        }


        public void showSplashView(Activity activity, ResultCallBack res) {
            // 整体的背景色
            backgroundColor = Color.parseColor("#FEFEFE");
            // 播放的时间很短时，最后缩放会出现一个白色上下边框，所以设计白色 view 做一个过渡
            whiteView = new View(activity);
            whiteView.setBackgroundColor(backgroundColor);
            whiteView.setVisibility(GONE);
            splashVideoView = initVideoView(activity, res);

            // Both children share one LayoutParams; whiteView is added second, so it sits above
            // the video inside the RelativeLayout.
            LayoutParams layoutParams = new LayoutParams(800, 800);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            setBackgroundColor(backgroundColor);
            addView(splashVideoView, layoutParams);
            addView(whiteView, layoutParams);
        }
    }
}
