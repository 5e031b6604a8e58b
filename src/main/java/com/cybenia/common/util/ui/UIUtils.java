/*
 * Wraps a bitmap as a drawable that uses the given context's resources, for views that take a
 * Drawable.
 */
package com.cybenia.common.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class UIUtils {

    public static class BitmapCache {
        public static Drawable getDrawable(Context context, Bitmap bitmap) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
    }
}
