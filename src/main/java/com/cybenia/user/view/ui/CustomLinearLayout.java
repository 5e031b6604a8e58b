/*
 * Makes a LinearLayout show an extra image while any of its EditText children has focus. The
 * attribute-set constructor creates the image hidden, vertically centered, and adds it as a child.
 * After inflation, onFinishInflate puts a focus listener on each direct EditText child; the
 * listener shows the image on focus and makes it invisible again on blur.
 */
package com.cybenia.user.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cybenia.common.util.Utils;

public class CustomLinearLayout extends LinearLayout {
    /**
     * Created only by the attribute-set constructor; the one-argument constructor leaves it null.
     */
    private ImageView imageView;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 为每个EditText设置监听器
        for (int i = 0; i < getChildCount(); i++) {
            // Only direct children are checked, so EditTexts nested deeper get no listener. The
            // new listener replaces any focus listener the EditText already had.
            View child = getChildAt(i);
            if (child instanceof EditText) {
                EditText editText = (EditText) child;
                editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // INVISIBLE rather than GONE keeps the image's space, so the row does not
                        // shift when focus moves.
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

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 创建一个新的ImageView
        imageView = new ImageView(context);

        imageView.setBackgroundResource(Utils.ResUtil.getResId(context,"drawable","gowan_login_register_org_line"));
        imageView.setVisibility(View.INVISIBLE);

        // 创建一个LayoutParams对象，用于设置ImageView在LinearLayout中的位置
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The image is added in the constructor, before inflation adds the XML children, so it
        // sits at index 0. The loop in onFinishInflate sees it but skips it because it is not an
        // EditText.
        layoutParams.gravity=Gravity.CENTER_VERTICAL;

        // 将ImageView添加到这个自定义的LinearLayout中
        addView(imageView, layoutParams);
    }
}
