/*
 * Abstract base activity that applies each subclass's orientation before super.onCreate. On API
 * 26, or when the window theme is translucent or floating, it requests SCREEN_ORIENTATION_BEHIND,
 * following the activity underneath, instead of the subclass's value; otherwise it uses
 * setOrientation() unless that returns SCREEN_ORIENTATION_UNSPECIFIED.
 */
package com.cybenia.user.view.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;
import java.util.List;

public abstract  class BaseActivity extends Activity {

    /**
     * 获取屏幕方向
     */
    public abstract int setOrientation();

    /**
     * 检测刘海屏
     */
    private void detect() {

        final View decorView = getWindow().getDecorView();
        // Posting to the decor view defers the query until the view is attached, when root window
        // insets can be read; a missing inset, a missing cutout or an empty rect list ends the
        // check without logging.
        decorView.post(new Runnable() {

            @RequiresApi(api = Build.VERSION_CODES.P)
            @Override
            public void run() {
                WindowInsets insets = decorView.getRootWindowInsets();
                if (insets == null) {
                    return;
                }
                DisplayCutout displayCutout = insets.getDisplayCutout();
                if (displayCutout == null) {
                    return;
                }

                List<Rect> rect = displayCutout.getBoundingRects();

                if (rect == null || rect.size() == 0) {
                    return;
                }

                for (Rect r : rect) {
                    Log.e("yzt", "刘海屏区域>>>" + r);
                }

            }
        });
    }

    private boolean isTranslucentOrFloating(){
        boolean isTranslucentOrFloating = false;
        try{
            // Reads the platform's internal Window styleable array and calls ActivityInfo's hidden
            // isTranslucentOrFloating through reflection; any failure is printed and the method
            // returns false, so the normal orientation path is taken.
            int [] styleableRes = (int [])Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean)m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        }catch(Exception e){
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || isTranslucentOrFloating()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        } else {
            if (setOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                setRequestedOrientation(setOrientation());

            }
        }

        super.onCreate(savedInstanceState);


    }
}
