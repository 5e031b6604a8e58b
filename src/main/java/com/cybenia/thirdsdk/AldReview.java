/*
 * An Android activity that shows a five-star rating screen with the app's own icon and label, and
 * a tips line whose trailing learn-more part is an underlined link. Tapping a star turns that star
 * and every star before it green, turns the rest gray, and records in isGoogleReview whether the
 * rating was four or five. Submit stores a boolean preference; for four or five stars it then asks
 * AldUserSDK to transfer to the app store and closes on success, while lower ratings close at
 * once. onCreate sets the layout before initView looks up views and wires listeners, and
 * onWindowFocusChanged enlarges a root layout measured at 500 pixels or less.
 */
package com.cybenia.thirdsdk;

import android.app.Activity;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.cybenia.common.callback.ExtendCallBack;
import com.cybenia.common.util.Utils;
import com.cybenia.user.AldUserSDK;

public class AldReview extends Activity implements View.OnClickListener {

    /**
     * The five star views form the rating row; each star's listener resets the image of all five,
     * so the row only ever reflects the last star tapped.
     */
    private ImageView titleIcon, iconImage, star1, star2, star3, star4, star5;
    private TextView title, appNameText, tipsText;
    private Button submit, cancel;

    /**
     * False until a star is tapped; stars one to three set it false, four and five set it true,
     * and only the submit listener reads it, so submitting before any tap just closes the
     * activity.
     */
    private boolean isGoogleReview;

    /**
     * Resolves every view id by resource name through Utils.ResUtil.getResId, so it needs the
     * content view set first, which onCreate does just before calling it.
     */
    private void initView() {
        title = findViewById(Utils.ResUtil.getResId(this, "id", "ald_review_title"));
        titleIcon = findViewById(Utils.ResUtil.getResId(this, "id", "ald_review_title_icon"));
        submit = findViewById(Utils.ResUtil.getResId(this, "id", "ald_review_submit"));
        cancel = findViewById(Utils.ResUtil.getResId(this, "id", "ald_review_cancel"));
        iconImage = findViewById(Utils.ResUtil.getResId(this, "id", "ald_review_icon"));
        appNameText = findViewById(Utils.ResUtil.getResId(this, "id", "ald_review_appname"));

        star1 = findViewById(Utils.ResUtil.getResId(this, "id", "ald_review_star1"));
        star2 = findViewById(Utils.ResUtil.getResId(this, "id", "ald_review_star2"));
        star3 = findViewById(Utils.ResUtil.getResId(this, "id", "ald_review_star3"));
        star4 = findViewById(Utils.ResUtil.getResId(this, "id", "ald_review_star4"));
        star5 = findViewById(Utils.ResUtil.getResId(this, "id", "ald_review_star5"));

        tipsText = findViewById(Utils.ResUtil.getResId(this, "id", "ald_review_tips"));
        // A transparent highlight keeps a tap on the link from painting a coloured background
        // behind the text.
        tipsText.setHighlightColor(getResources().getColor(android.R.color.transparent));

        // The two strings are joined with no separator, so any spacing between them must come from
        // the string resources themselves.
        String tips = getString(Utils.ResUtil.getResId(this, "string", "lp_review_tips")) + getString(Utils.ResUtil.getResId(this, "string", "lp_review_learn_more"));

        SpannableString spannableString = new SpannableString(tips);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // The default link paint is applied first, then underline and a fixed gray replace
                // its colour.
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#5F6368"));
            }

            @Override
            public void onClick(View widget) {

            }
        };
        // The link covers the learn-more text at the end of the joined text, whatever its length.
        spannableString.setSpan(clickableSpan, tips.length() - getString(Utils.ResUtil.getResId(this, "string", "lp_review_learn_more")).length(), tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText.setText(spannableString);

        // The title is a literal, not a resource, so it is not localised with the other strings.
        title.setText("Google Play");
        titleIcon.setImageDrawable(getDrawable(Utils.ResUtil.getResId(this, "drawable", "ald_review_logo_google")));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written before the branch, so it is stored as true whether or not
                // the store transfer follows or succeeds.
                Utils.SpUtils.setBooleanValue(AldReview.this, "ald_review_submit", true);

                if (isGoogleReview) {
                    // The activity finishes only from onSuccess; whether the transfer completes is
                    // left to AldUserSDK and its callback.
                    AldUserSDK.getInstance().transferToAppStore(AldReview.this, new ExtendCallBack() {
                        @Override
                        public void onSuccess() {
                            AldReview.this.finish();
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                } else {
                    AldReview.this.finish();
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AldReview.this.finish();
            }
        });
        // Star N turns stars 1 through N green and the rest gray; for example, tapping star3 gives
        // green, green, green, gray, gray and leaves isGoogleReview false, so submit will just
        // close.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isGoogleReview = false;
                // Every star listener also gives submit the green background, white text and the
                // cancel label, so any first tap puts the buttons in the same state.
                submit.setBackgroundResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_corner_submit_green"));
                submit.setTextColor(Color.WHITE);
                cancel.setText(Utils.ResUtil.getResId(AldReview.this, "string", "ald_cancel"));
                star1.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_green"));
                star2.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_gray"));
                star3.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_gray"));
                star4.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_gray"));
                star5.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_gray"));
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isGoogleReview = false;
                submit.setBackgroundResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_corner_submit_green"));
                submit.setTextColor(Color.WHITE);
                cancel.setText(Utils.ResUtil.getResId(AldReview.this, "string", "ald_cancel"));
                star1.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_green"));
                star2.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_green"));
                star3.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_gray"));
                star4.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_gray"));
                star5.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_gray"));
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isGoogleReview = false;
                submit.setBackgroundResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_corner_submit_green"));
                submit.setTextColor(Color.WHITE);
                cancel.setText(Utils.ResUtil.getResId(AldReview.this, "string", "ald_cancel"));
                star1.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_green"));
                star2.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_green"));
                star3.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_green"));
                star4.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_gray"));
                star5.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_gray"));
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Four stars is the lowest rating that sends the user to the store on submit.
                isGoogleReview = true;
                submit.setBackgroundResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_corner_submit_green"));
                submit.setTextColor(Color.WHITE);
                cancel.setText(Utils.ResUtil.getResId(AldReview.this, "string", "ald_cancel"));
                star1.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_green"));
                star2.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_green"));
                star3.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_green"));
                star4.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_green"));
                star5.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_gray"));
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Five stars shares the store path with four, only differing in colouring star5
                // green.
                isGoogleReview = true;
                submit.setBackgroundResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_corner_submit_green"));
                submit.setTextColor(Color.WHITE);
                cancel.setText(Utils.ResUtil.getResId(AldReview.this, "string", "ald_cancel"));
                star1.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_green"));
                star2.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_green"));
                star3.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_green"));
                star4.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_green"));
                star5.setImageResource(Utils.ResUtil.getResId(AldReview.this, "drawable", "ald_review_star_green"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there searches this
        // content view.
        setContentView(Utils.ResUtil.getResId(this, "layout", "ald_review"));
        initView();
        PackageManager pm = getPackageManager();
        try {
            // Reads this app's own info; if the package lookup fails the trace is printed and the
            // icon and name keep whatever the layout defines.
            PackageItemInfo applicationInfo = pm.getApplicationInfo(getPackageName(), 0);
            Drawable icon = applicationInfo.loadIcon(pm);
            iconImage.setImageDrawable(icon);
            String appNameStr = applicationInfo.loadLabel(pm).toString();
            appNameText.setText(appNameStr);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        PercentRelativeLayout rootView = findViewById(Utils.ResUtil.getResId(this, "id", "ald_review_root_view"));

        //根布局高度不足500时，重新设置其高度百分比
        if (rootView.getHeight() <= 500) {
            PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) rootView.getLayoutParams();
            // The new percent asks for exactly 500 pixels of screen height; on a 2000-pixel-tall
            // display, 500 / 2000 gives 0.25, a quarter of the height, and a display under 500
            // pixels would give a value above 1.
            layoutParams.getPercentLayoutInfo().heightPercent = 500.0f / getResources().getDisplayMetrics().heightPixels;
            Log.d("重新设置布局参数", String.valueOf(layoutParams.getPercentLayoutInfo().heightPercent));
            // Setting the params back and requesting layout applies the new percent on the next
            // layout pass rather than immediately.
            rootView.setLayoutParams(layoutParams);
            rootView.requestLayout();
        }
        // Because that layout pass has not run yet, the height logged here is still the value
        // measured before any adjustment.
        Log.d("rootView.getHeight()", String.valueOf(rootView.getHeight()));
    }

}
