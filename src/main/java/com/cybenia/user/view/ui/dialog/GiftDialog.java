/*
 * Shows a gift code dialog built from the "gowan_dialog_gift" layout and the "ald_gift_dialog"
 * style, both looked up by name in the host package. The constructor binds the views in init.
 * Callers then fill in the title, content, code and copy-button text, and set what the copy button
 * does.
 */
package com.cybenia.user.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class GiftDialog extends Dialog {

    /**
     * Package-private, unlike the other text views; callers set its text and click handling
     * through setCopyCodeText and setCopyCodeClick.
     */
    TextView copyCodeView;
    public TextView giftCodeView;
    public TextView title;
    public TextView content;
    private ImageView closeView;

    public GiftDialog(Context context) {
        super(context, context.getResources().getIdentifier("ald_gift_dialog", "style",
                context.getPackageName()));
        init(context);
    }

    public void init(Context context) {
        setContentView(context.getResources().getIdentifier("gowan_dialog_gift", "layout",
                context.getPackageName()));

        copyCodeView = findViewById(context.getResources().getIdentifier("copy_code", "id",
                getContext().getPackageName()));
        title = findViewById(context.getResources().getIdentifier("title", "id",
                getContext().getPackageName()));
        content = findViewById(context.getResources().getIdentifier("content", "id",
                getContext().getPackageName()));
        giftCodeView = findViewById(context.getResources().getIdentifier("gift_code", "id",
                getContext().getPackageName()));
        closeView = findViewById(context.getResources().getIdentifier("iv_close", "id",
                getContext().getPackageName()));
        // Outside touches are ignored, but the back key still follows the default Dialog
        // behaviour.
        setCanceledOnTouchOutside(false);
        closeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close icon dismisses rather than cancels, so a cancel listener set on the
                // dialog is not called.
                dismiss();
            }
        });
    }

    public void setCopyCodeText(String msg) {
        copyCodeView.setText(msg);
    }

    public void setCode(String msg) {
        giftCodeView.setText(msg);
    }

    public void setContent(String msg) {
        content.setText(msg);
    }

    public void setCopyCodeClick(View.OnClickListener listener) {
        copyCodeView.setOnClickListener(listener);
    }

    /**
     * A String overload of Dialog.setTitle that writes into the layout's title view, not the
     * window title.
     */
    public void setTitle(String msg) {
        title.setText(msg);
    }

}
