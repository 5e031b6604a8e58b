/*
 * Shows a tip dialog with a title, three content texts and up to three buttons: a close icon, an
 * action button and a cancel button. The constructor picks the "aldDialog" style and inflates
 * "ald_dialog_tips". When the matching flag is false, it hides the close icon, or the cancel
 * button together with its divider line. Each button's handler closes the dialog with cancel() and
 * calls the matching callback interface, which callers set through the three setOn...Listener
 * methods. The text setters ignore null or empty input, so the layout's own text stays, and they
 * render the title and content texts as HTML.
 */
package com.cybenia.user.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenia.common.util.Utils;

public class TipsDialog extends Dialog {

    /**
     * Resolved to a style id through Utils.ResUtil at construction.
     */
    private static final String CUSTOM_DIALOG_STYLE = "aldDialog";
    private TextView title;
    private TextView content1;
    private TextView content;
    private TextView content2;
    private ImageView close;
    private TextView action;
    private TextView cancel;

    /**
     * Each of these stays null until set; every click handler checks for null before calling it.
     */
    private TipsDialog.TipsCloseListener closeListener;
    private TipsDialog.TipsActionListener actionListener;
    private TipsDialog.TipsCancelListener cancelListener;

    public TipsDialog(Context context, Boolean isClose, Boolean isCancel) {
        super(context, Utils.ResUtil.getResId(context, "style", CUSTOM_DIALOG_STYLE));
        setCanceledOnTouchOutside(false);
        // Must come before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(context).inflate(
                Utils.ResUtil.getResId(context, "layout", "ald_dialog_tips"), null));

        close =
                findViewById(Utils.ResUtil.getResId(context, "id",
                        "gowan_dialog_close"));
        title = findViewById(Utils.ResUtil.getResId(context, "id", "gowan_dialog_title"));
        content =
                findViewById(Utils.ResUtil.getResId(context, "id", "gowan_dialog_content"));
        content1 = findViewById(Utils.ResUtil.getResId(context, "id", "gowan_dialog_content1"));
        content2 = findViewById(Utils.ResUtil.getResId(context, "id", "gowan_dialog_content2"));
        action =
                findViewById(Utils.ResUtil.getResId(context, "id", "gowan_dialog_action"));
        ImageView actionLine = findViewById(Utils.ResUtil.getResId(context, "id", "gowan_dialog_action_line"));
        cancel = findViewById(Utils.ResUtil.getResId(context, "id", "gowan_dialog_cancel"));

        // Both flags are unboxed here; a true value keeps the matching view shown.
        if (!isClose) {
            close.setVisibility(View.GONE);
        }

        if (!isCancel) {
            cancel.setVisibility(View.GONE);
            actionLine.setVisibility(View.GONE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The isShowing check skips cancelling a dialog that is already closed. The close
                // and cancel buttons shut the dialog before calling their callback, while the
                // action button calls its callback first.
                if (isShowing()) {
                    cancel();
                }

                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

        action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Callback first, then close, so onConfirm runs while the dialog is still showing.
                if (actionListener != null) {
                    actionListener.onConfirm();
                }
                if (isShowing()) {
                    cancel();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isShowing()) {
                    // cancel() also triggers any DialogInterface.OnCancelListener set on the
                    // dialog, separately from the TipsCancelListener called next.
                    cancel();
                }
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it never cancels the dialog; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setActionTag(Object tag) {
        // The tag can later be read back from the view passed to a click listener.
        if (this.action != null) {
            this.action.setTag(tag);
        }
    }

    /**
     * 设置action按钮显示文字。
     *
     * @param text -
     */
    public void setActionText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        this.action.setText(text);
    }

    /**
     * 设置取消按钮显示文字。
     *
     * @param text -
     */
    public void setCancelText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        this.cancel.setText(text);
    }

    /**
     * 设置第一条内容。
     *
     * @param content -
     */
    public void setContent1Text(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        this.content1.setVisibility(View.VISIBLE);
        // Html.fromHtml keeps the markup as styled spans in the view.
        this.content1.setText(Html.fromHtml(content));
    }

    /**
     * 设置第二条内容。
     *
     * @param content -
     */
    public void setContent2Text(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // This view is made visible only here, so it keeps the layout's visibility until non-empty
        // text arrives.
        this.content2.setVisibility(View.VISIBLE);
        // toString drops the spans, so content2 shows plain text; trim then strips leading and
        // trailing whitespace.
        this.content2.setText(Html.fromHtml(content).toString().trim());
    }

    /**
     * 设置内容。
     *
     * @param content -
     */
    public void setContentText(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        this.content.setText(Html.fromHtml(content));
    }

    public void setOnActionClickListener(View.OnClickListener onClickListener) {
        // Replaces the handler set in the constructor, so the action button then neither calls
        // actionListener nor closes the dialog unless the new listener does.
        this.action.setOnClickListener(onClickListener);
    }

    /**
     * 设置回调之后，并且关闭此弹窗。
     *
     * @param listener
     */
    public void setOnActionListenerAutoClose(TipsDialog.TipsActionListener listener) {
        // The dialog closes after onConfirm returns, through the constructor's action handler;
        // calling setOnActionClickListener afterwards bypasses this.
        this.actionListener = listener;
    }

    /**
     * An overload of Dialog.setOnCancelListener taking this class's own interface; the callback
     * runs only for the cancel button, not for other ways the dialog is cancelled.
     */
    public void setOnCancelListener(TipsDialog.TipsCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnCloseListener(TipsDialog.TipsCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * 设置标题。
     *
     * @param title -
     */
    public void setTitleText(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        this.title.setText(Html.fromHtml(title));
    }

    public interface TipsActionListener {
        void onConfirm();
    }

    public interface TipsCancelListener {
        void onCancel();
    }

    public interface TipsCloseListener {
        void onClose();
    }
}
