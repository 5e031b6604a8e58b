/*
 * A full-screen progress dialog with a message and a frame animation, all prepared in the
 * constructor so setMessage and the animation calls work before show. DialogHelper.showProgress
 * starts the animation right after show and stops it from a dismiss listener.
 */
package com.cybenia.common.util.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenia.common.util.Utils;

/**
 * 自定义加载弹窗
 */
class MyProgressDialog extends Dialog {
    private TextView mMessage;
    private AnimationDrawable animationDrawable;

    public MyProgressDialog(Context context) {
        // The theme is resolved by name at runtime.
        super(context, Utils.ResUtil.getResId(context, "style", "ald_Fullscreen_theme_dialog"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Darkens the screen behind to 0.8 while the background stays transparent.
        getWindow().setDimAmount(0.8f);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(Utils.ResUtil.getResId(context, "layout", "ald_loading"), null);
        mMessage = view.findViewById(Utils.ResUtil.getResId(context, "id", "gowan_loading_message"));
        ImageView img = view.findViewById(Utils.ResUtil.getResId(context, "id", "gowan_loading_img"));
        // The cast fails with ClassCastException unless the image's drawable is an
        // AnimationDrawable.
        animationDrawable = (AnimationDrawable) img.getDrawable();
        setContentView(view);
    }

    void setMessage(String msg) {
        mMessage.setText(msg);
    }

    void startAnimation(){
        // The isRunning check makes repeated starts harmless, and stopAnimation guards the same
        // way.
        if (animationDrawable !=null && !animationDrawable.isRunning()){
            animationDrawable.start();
        }
    }

    void stopAnimation(){
        if (animationDrawable !=null && animationDrawable.isRunning()){
            animationDrawable.stop();
        }
    }
}
