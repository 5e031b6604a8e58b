/*
 * Keeps one process-wide floating button and forwards show, hide and detach calls to it.
 * attachFloatWindow creates the button bound to the given activity, registers the click listener
 * and attaches it on the right side; it does nothing while a button already exists.
 * detachFloatWindow destroys the button and clears the reference, so the next attach builds a new
 * one.
 */
package com.cybenia.user.view.ui.floatWindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cybenia.sdk.GameSdkImpl;

public class FloatingButtonImpl {

    /**
     * The instance is created when getInstance first loads this holder class, and class
     * initialization makes that creation thread-safe.
     */
    private static class FloatingButtonInstance {
        private final static FloatingButtonImpl instance = new FloatingButtonImpl();
    }

    public static FloatingButtonImpl getInstance() {
        return FloatingButtonInstance.instance;
    }

    private FloatingActionButton floatingActionButton;

    public void attachFloatWindow(final Activity activity, View.OnClickListener clickListener) {
        if (this.floatingActionButton == null) {
            this.floatingActionButton = new FloatingActionButton() {
                @Override
                public Activity activity() {
                    return activity;
                }

                @Override
                public Context applicationContext() {
                    return GameSdkImpl.getInstance().mApplicationContext;
                }
            };
            this.floatingActionButton.setClickListener(clickListener);
            this.floatingActionButton.attachFloatWindow(false);
        }
    }

    public void detachFloatWindow() {
        if (this.floatingActionButton != null) {
            this.floatingActionButton.destroy();
        }
        this.floatingActionButton = null;
    }

    public void hideFloatWindow() {
        if (this.floatingActionButton != null) {
            this.floatingActionButton.hideFloatWindow();
        }
    }

    public void showFloatWindow() {
        if (this.floatingActionButton != null) {
            this.floatingActionButton.showFloatWindow();
        }
    }

}
