/*
 * Makes a RelativeLayout show an extra image while any of its EditText children has focus. The
 * attribute-set constructor creates the image hidden and vertically centered, and adds it as a
 * child. onFinishInflate then gives each direct EditText child a focus listener that shows the
 * image on focus and makes it invisible on blur.
 */
package com.cybenia.user.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cybenia.common.util.Utils;

public class CustomRelativeLayout extends RelativeLayout {
    /**
     * Created only by the attribute-set constructor; the one-argument constructor leaves it null.
     */
    private ImageView imageView;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 为每个EditText设置监听器
        for (int i = 0; i < getChildCount(); i++) {
            // Only direct children are examined, and this listener replaces any focus listener
            // already set on the EditText.
            View child = getChildAt(i);
            if (child instanceof EditText) {
                EditText editText = (EditText) child;
                editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // INVISIBLE keeps the image's space in the layout, so the surrounding
                        // children do not move when focus changes.
                        if (hasFocus) {
                            // 获取焦点时显示图片视图
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            // 失去焦点时隐藏图片视图
                            imageView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 创建一个新的ImageView
        imageView = new ImageView(context);
        imageView.setBackgroundResource(Utils.ResUtil.getResId(context,"drawable","gowan_login_register_org_line"));
        imageView.setVisibility(View.INVISIBLE);

        // 创建一个LayoutParams对象，用于设置ImageView在RelativeLayout中的位置
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Only a vertical rule is set. The image is added before the inflated XML children, so the
        // loop in onFinishInflate meets it first and skips it.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        // 将ImageView添加到这个自定义的RelativeLayout中
        addView(imageView, layoutParams);
    }
}
