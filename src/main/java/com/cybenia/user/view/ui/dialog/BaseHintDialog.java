/*
 * Builds a hint dialog from resources looked up by name at runtime in the host package, then lets
 * callers fill in its title, content and buttons. The constructor applies the "ald_gift_dialog"
 * style and calls init. init inflates "ald_base_dialog", binds each view, hides the close icon,
 * and blocks both the back key and outside touches. Callers then use one of two button setups: the
 * single action text (setAction, setActionClick, setDialog) or the left/right pair
 * (showBottomAction, the two-argument setAction, setBottomActionClick). setDialog fills the whole
 * single-action case in one call.
 */
package com.cybenia.user.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * ALD弹窗
 * 
 */
public class BaseHintDialog extends Dialog {

    /**
     * Public so callers can style the views directly; all of them are bound once, in init.
     */
    public TextView tvTitleView;
    public TextView tvContentView;
    public TextView tvActionView;
    private ImageView closeView;
    private LinearLayout llActionView;
    public TextView bottomLeftView;
    public TextView bottomRightView;
    private RelativeLayout rootView;

    public BaseHintDialog(Context context) {
        // The style id is resolved by name through getIdentifier, which returns 0 when the calling
        // package has no such style.
        super(context, context.getResources().getIdentifier("ald_gift_dialog", "style",
                context.getPackageName()));
        init(context);
    }

    public void init(Context context) {
        // Must run before the findViewById calls below, because they search the content view set
        // here.
        setContentView(context.getResources().getIdentifier("ald_base_dialog", "layout",
                context.getPackageName()));

        tvTitleView = findViewById(context.getResources().getIdentifier("tv_title", "id",
                getContext().getPackageName()));
        tvContentView = findViewById(context.getResources().getIdentifier("tv_content", "id",
                getContext().getPackageName()));
        tvActionView = findViewById(context.getResources().getIdentifier("tv_action", "id",
                getContext().getPackageName()));
        closeView = findViewById(context.getResources().getIdentifier("iv_close", "id",
                getContext().getPackageName()));
        llActionView = findViewById(context.getResources().getIdentifier("ll_action", "id",
                getContext().getPackageName()));
        bottomLeftView = findViewById(context.getResources().getIdentifier("tv_left", "id",
                getContext().getPackageName()));
        bottomRightView = findViewById(context.getResources().getIdentifier("tv_right", "id",
                getContext().getPackageName()));
        // The close icon starts hidden, and showCloseImage is the only method in this class that
        // shows it.
        closeView.setVisibility(View.GONE);
        rootView = findViewById(context.getResources().getIdentifier("gowan_base_dialog_parent",
                "id", getContext().getPackageName()));
        // With outside touches ignored and the back key consumed below, the dialog closes only
        // through dismiss, for example from the close icon.
        setCanceledOnTouchOutside(false);
        // 禁止后退
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and the up event of the back key, so the
                // dialog's default cancel-on-back never runs; every other key falls through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Uses dismiss rather than cancel, so a cancel listener set on the dialog is not called.
        closeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 设置action文案
     *
     * @param msg
     */
    public void setAction(String msg) {
        tvActionView.setText(msg);
    }

    /**
     * 设置action点击监听
     *
     * @param listener
     */
    public void setActionClick(View.OnClickListener listener) {
        tvActionView.setOnClickListener(listener);
    }

    /**
     * 设置底部两个按钮的点击事件
     * 
     * @param leftListener
     * @param rightListener
     */
    public void setBottomActionClick(View.OnClickListener leftListener,
            View.OnClickListener rightListener) {
        bottomLeftView.setOnClickListener(leftListener);
        bottomRightView.setOnClickListener(rightListener);
    }

    /**
     * 设置文案内容
     *
     * @param msg
     */
    public void setContent(String msg) {
        tvContentView.setText(msg);
    }

    /**
     * 设置dialog
     * 
     * @param lParams 可以设置宽高
     * @param title 顶部title文字
     * @param content 提示文字
     * @param action action文字
     * @param listener 点击监听
     */
    public void setDialog(LinearLayout.LayoutParams lParams, String title, String content,
            String action, View.OnClickListener listener) {
        // A null lParams keeps the layout's own size and gravity; otherwise setRootView replaces
        // them.
        if (lParams != null) {
            setRootView(lParams);
        }
        tvTitleView.setText(title);
        tvContentView.setText(content);
        tvActionView.setText(action);
        // Only the single action text gets this listener; the bottom pair is wired separately by
        // setBottomActionClick.
        tvActionView.setOnClickListener(listener);
    }

    public void setRootView(LinearLayout.LayoutParams layoutParams) {
        // Gravity is forced to horizontal centring on every call, whatever the given params hold.
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        rootView.setLayoutParams(layoutParams);
    }

    /**
     * A String overload of Dialog.setTitle that writes into the layout's own title view rather
     * than the window title.
     */
    public void setTitle(String msg) {
        tvTitleView.setText(msg);
    }

    /**
     * 显示底部左右按钮
     */
    public void showBottomAction() {
        // Hides the single action text and shows the container holding the left/right pair; no
        // method here switches back.
        tvActionView.setVisibility(View.GONE);
        llActionView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示关闭按钮
     */
    public void showCloseImage() {
        closeView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置底部左右按钮文案
     * 
     * @param msgLeft
     * @param msgRight
     */
    public void setAction(String msgLeft, String msgRight) {
        // Shares its name with the one-argument setAction, but targets the bottom pair instead of
        // the single action text.
        bottomLeftView.setText(msgLeft);
        bottomRightView.setText(msgRight);
    }
}
