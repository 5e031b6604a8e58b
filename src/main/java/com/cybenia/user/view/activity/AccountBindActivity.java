/*
 * Shows the account-binding flow by hosting fragments in a transparent full-screen FrameLayout
 * built in code, starting with AccountBindMainFragment. rePlaceFragment swaps the container's
 * content and tags each fragment with its simple class name, and onActivityResult uses that tag to
 * hand results to the main fragment. The requested orientation comes from the SDK singleton
 * through BaseActivity.
 */
package com.cybenia.user.view.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.view.fragment.AccountBindMainFragment;

/**
 * 描述: 绑定账户界面
 */
public class AccountBindActivity extends BaseActivity {

    private FrameLayout rootView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Looks up the fragment by the tag rePlaceFragment gave it and passes the request code,
        // result code and data through unchanged.
        getFragmentManager()
                .findFragmentByTag(AccountBindMainFragment.class.getSimpleName())
                .onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = new FrameLayout(this);
        // A generated id is needed because rePlaceFragment targets the container by its id in
        // FragmentTransaction.replace.
        rootView.setId(View.generateViewId());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        rootView.setLayoutParams(lp);
        setContentView(rootView);

        rePlaceFragment(AccountBindMainFragment.newInstance());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    public void rePlaceFragment(Fragment frag) {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes whatever fragment the container holds before adding frag, and the
        // simple-class-name tag is how onActivityResult finds it again.
        transaction.replace(rootView.getId(), frag, frag.getClass().getSimpleName());
        transaction.commit();
    }


    @Override
    public int setOrientation() {
        return GameSdkImpl.getInstance().screenOrientation;
    }
}
