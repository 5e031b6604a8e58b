/*
 * Shows a privacy policy text from the app assets one page at a time, with arrow buttons to page
 * back and forward and a button that closes the screen. onCreate inflates the layout, wires the
 * buttons and splits the asset text into lines. Nothing is shown until onWindowFocusChanged
 * measures how many lines fit and calls changeText(false) for the first page. changeText moves the
 * startLine/endLine window over the line array and writes that slice to the TextView, so maxLine,
 * startLine and endLine are the paging state these methods share.
 */
package com.cybenia.user.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cybenia.common.util.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 *  隐私协议
 */
public class PrivacyPolicyActivity extends Activity {
    private ImageView leftArrow,rightArrow;
    private TextView privacyPolicyTxt;
    private Button enterBt;
    private String[]  privacyPolicy;
    private int maxLine;//控件可显示的最大行数
    private int startLine ,endLine;
    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.ResUtil.getResId(this,"layout","ald_privacy_policy"));
        initView();
        // Splitting on an optional carriage return before each newline handles both CRLF and LF
        // line endings in the asset picked by getLocalLanguageTxt.
        privacyPolicy = readAssetText(getLocalLanguageTxt()).split("\\r?\\n");
    }

    private void initView(){
        enterBt = findViewById(viewId("ald_privacy_policy_enter"));
        privacyPolicyTxt = findViewById(viewId("ald_privacy_policy_txt"));
        leftArrow = findViewById(viewId("ald_privacy_policy_left_arrow"));
        rightArrow = findViewById(viewId("ald_privacy_policy_right_arrow"));

        enterBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();

            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeText(false);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeText(true);
            }
        });
    }


    /**
     * Resolves a view id from its resource name through Utils.ResUtil instead of a compiled R
     * constant.
     */
    private int viewId(String resName){
        return Utils.ResUtil.getResId(this,"id",resName);
    }


    /**
     * Reads the whole asset into one buffer sized by available() and decodes it with the platform
     * default charset. On an IOException the trace is printed and the empty string is returned,
     * which the caller's split turns into a one-element array.
     */
    private String readAssetText(String fileName){
        String str = "";
        InputStream in = null;
        try {
            in = getApplicationContext().getResources().getAssets().open(fileName);

            int length = in.available();

            byte[] buffer = new byte[length];

            in.read(buffer);
            str = new String(buffer);

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return  str;
    }

    /**
     * Maps the ald_language string resource to an asset name: en, zh, ru and vi-vn get their own
     * files, and any other value keeps privacy_policy.txt.
     */
    private String getLocalLanguageTxt(){

        String local = Utils.ResUtil.getString(this,"ald_language");
        String txt = "privacy_policy.txt";
        switch (local){
            case "en":
                txt = "privacy_policy_en.txt";
                break;
            case "zh":
                txt = "privacy_policy_zh.txt";
                break;
            case "ru":
                txt = "privacy_policy_ru.txt";
                break;
            case "vi-vn":
                txt = "privacy_policy_vivn.txt";
                break;
        }
        return txt;
    }

    /**
     * Shows lines startLine through endLine inclusive, so a page holds maxLine + 1 lines. Paging
     * back moves the window maxLine lines up and clamps at 0; paging forward starts the new page
     * on the previous endLine, so that line appears on both pages. With 15 lines and maxLine 10:
     * the first page is 0–10, forward gives 10–20 with indexes past 14 skipped, and a further
     * forward returns early because endLine 20 is at least 14.
     */
    private void changeText(boolean isDown){
        String txt ="";

        if (!isDown){
            int tempStart = Math.max(startLine-maxLine,0); //起始行
            int tempEnd = Math.max(tempStart+maxLine,maxLine);//结束行

            startLine =tempStart;
            endLine = tempEnd;
        }else {
            if (endLine>=privacyPolicy.length-1 || startLine>=privacyPolicy.length-1){
                return;
            }

            startLine = endLine;
            endLine = endLine +maxLine;
        }

        StringBuilder sb = new StringBuilder();
        // Indexes past the end of the array are skipped, so the last page may be shorter than a
        // full page; a separator follows every appended line whose index is below endLine.
        for (int i=startLine; i<=endLine;i++){
            if (i<=privacyPolicy.length-1){
                sb.append(privacyPolicy[i]);
                if (i<endLine)
                    sb.append(System.lineSeparator());
            }
        }

        txt = sb.toString();
        privacyPolicyTxt.setText(txt);
    }

    /**
     * 计算控件可显示的最大行数
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Lines that fit is the view height over the line height, e.g. 400 px / 40 px gives 10.
        // The height is only known once the view is laid out, which is why this runs on focus and
        // not in onCreate; because maxLine starts at 0, the first differing measurement shows the
        // first page.
        int lines = (int) Math.ceil(privacyPolicyTxt.getHeight() / privacyPolicyTxt.getLineHeight());
        lines = (int) Math.ceil(lines);
        // Only a new size goes back to a page start; a focus change alone keeps the reader's page.
        if (lines == this.maxLine)
            return;
        this.maxLine = lines ;

        changeText(false);
    }


    /**
     * These lifecycle overrides only delegate to Activity, so after recreation the paging fields
     * restart at 0 and the first page is rebuilt on the next focus change.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void finish(){
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
