/*
 * A transparent, undimmed loading dialog whose layout and view id are looked up by name at
 * runtime. onCreate sets up the window, then loads the "ald_loading" layout and makes the dialog
 * impossible to cancel by the user. dismiss only acts while the dialog is showing, and detaching
 * the window also dismisses it. loadIng prepares a continuous rotation set and a dismiss listener
 * that cancels it.
 */
package com.cybenia.common.util.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cybenia.common.util.Utils;

/**
 * 加载动画
 */
class LoadingDialog extends Dialog{
    private ProgressBar iv_ing;
    private AnimationSet animationSet;
    LoadingDialog(@NonNull Context context) {
        super(context);
    }

    protected LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private void loadIng(){
        // The true argument makes child animations share the set's interpolator, which is set to
        // linear below.
        animationSet = new AnimationSet(true);
        // Pivots at 0.5 of the view's own width and height, so the view spins about its centre.
        RotateAnimation rotateAnimation = new RotateAnimation(0,359, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        // Repeats forever; each turn takes 1000 ms with a linear interpolator, so the speed
        // stays even.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setStartOffset(0);
        rotateAnimation.setDuration(1000);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(rotateAnimation);
        // A Dialog holds one dismiss listener, so this replaces any listener set earlier.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (animationSet.isInitialized() && animationSet != null){
                    animationSet.cancel();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Makes repeated calls harmless: a second dismiss after the first does nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With a transparent background and no dimming, only the layout itself is drawn over the
        // screen behind.
        getWindow().setDimAmount(0.0f);
        setContentView(Utils.ResUtil.getResId(getContext(), "layout", "ald_loading"));
        // The back key and outside taps do not close it; only dismiss does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        iv_ing = findViewById(Utils.ResUtil.getResId(getContext(),"id","iv_ing"));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses the dialog if its window is detached while it is still showing.
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
