/*
 * Shows a draggable floating button in a panel window over the host activity, with a pop-out menu
 * for switching account, customer service and account binding. attachFloatWindow builds the views,
 * window params and delete-bar popup once and adds the window hidden. It positions the button at
 * the first layout after showFloatWindow makes it visible. Touches go through a drag listener that
 * moves the window and shows a delete bar at the top. On release it either removes the window,
 * when the button is dropped on that bar, or toggles the menu. A main-looper handler later
 * collapses the menu, and adsorbAnim snaps the button to the nearer screen edge; destroy detaches
 * the window and clears the shared state.
 */
package com.cybenia.user.view.ui.floatWindow;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cybenia.common.callback.ExtendCallBack;
import com.cybenia.common.model.InitResultInfo;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.Logger;
import com.cybenia.sdk.AldTempData;
import com.cybenia.sdk.Extend;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.view.activity.SwitchAccountActivity;
import com.cybenia.user.view.activity.WebviewPageActivity;

/**
 * Subclasses supply only the host activity and the application context; every other piece of state
 * lives in the fields below and is shared by the touch, click, layout and animation listeners.
 */
public abstract class FloatingActionButton {

    private LinearLayout rootLayout;
    private View.OnClickListener mListener;
    /**
     * Set once the first on-screen layout has placed the button, so the global-layout listener
     * never repositions it again.
     */
    private boolean isFirstOpen;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams windowLayoutParams;

    /**
     * minorRootView holds the three action buttons; it starts GONE and is toggled on a release
     * that is not a drop onto the delete bar.
     */
    private LinearLayout minorRootView, switchAccountBtn, customerServicesBtn, bindBtn;
    /**
     * True from a release that toggles the menu until the delayed collapse runs; while true,
     * near-stationary taps are consumed without action.
     */
    private boolean isShowing;
    private ImageView floatBtn;
    /**
     * Delete bar shown across the top of the screen only while a drag is in progress.
     */
    private PopupWindow popupWindow;
    private FrameLayout frameLayoutTopView;
    /**
     * Created in attachFloatWindow and nulled in destroy; when it is null, no collapse is
     * scheduled after a release.
     */
    private Handler mHandler;

    /**
     * The host activity is used for the window manager, the screen size, the popup anchor and
     * starting activities; applicationContext() serves only the drawable lookups.
     */
    public abstract Activity activity();

    public abstract Context applicationContext();

    private int getScreenWidth() {
        return activity().getResources().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return activity().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 初始化PopupWindow和按钮
     */
    private void initPopupWindow() {
        // The delete bar view is built once and reused; each call wraps it in a new PopupWindow,
        // at attach and again during a drag if the popup is null.
        if (null == frameLayoutTopView) {
            frameLayoutTopView = topLayout();
        }
        popupWindow = new PopupWindow(activity());
        popupWindow.setContentView(frameLayoutTopView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
    }

    /**
     * Inflates the button layout by resource name and finds each child id the same way through
     * getIdentifier, so these names must exist in the host package. The menu starts GONE, the
     * first touch installs the drag listener, and click handlers are wired last.
     */
    private LinearLayout initView(final Context context) {
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                context.getResources().getIdentifier("ald_float_button",
                        "layout", context.getPackageName()), null);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        floatBtn = rootLayout.findViewById(context.getResources()
                .getIdentifier("ald_float_bt", "id",
                        context.getPackageName()));
        minorRootView = rootLayout.findViewById(context.getResources()
                .getIdentifier("ald_float_main", "id",
                        context.getPackageName()));
        switchAccountBtn = rootLayout.findViewById(context.getResources()
                .getIdentifier("ald_float_switch_accout", "id",
                        context.getPackageName()));
        customerServicesBtn = rootLayout.findViewById(context.getResources()
                .getIdentifier("ald_float_customer_serices", "id",
                        context.getPackageName()));
        bindBtn = rootLayout.findViewById(context.getResources()
                .getIdentifier("ald_float_bind_account", "id",
                        context.getPackageName()));
        minorRootView.setVisibility(View.GONE);
        floatBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This listener sees only the first event. It swaps itself for the drag
                // listener and hands it this event, so the customer-service check below runs once
                // per attach.
                View.OnTouchListener dragListener = onTouchListener();
                floatBtn.setOnTouchListener(dragListener);
                Logger.d("是否展开客服入口:" + InitResultInfo.getInstance().showFloatKFView);
                if (!InitResultInfo.getInstance().showFloatKFView) {
                    customerServicesBtn.setVisibility(View.GONE);
                    if (null != minorRootView) {
                        // Example: at density 2.0, 130 dp becomes 260 px, which narrows the menu
                        // once the customer-service entry is hidden.
                        int px130 = Math.round((130) * context.getResources().getDisplayMetrics().density);
                        ViewGroup.LayoutParams layoutParams = minorRootView.getLayoutParams();
                        if (null != layoutParams) {
                            layoutParams.width = px130;
                            minorRootView.setLayoutParams(layoutParams);
                        }
                    }
                }
                return dragListener.onTouch(v, event);
            }
        });
        // When the ald_language string resource is empty, the menu height is fixed at 60 dp, e.g.
        // 180 px at density 3.0.
        if (TextUtils.isEmpty(Utils.ResUtil.getString(GameSdkImpl.getInstance().mApplicationContext, "ald_language"))) {
            if (null != minorRootView) {
                int px60 = Math.round((60) * context.getResources().getDisplayMetrics().density);
                ViewGroup.LayoutParams layoutParams = minorRootView.getLayoutParams();
                if (null != layoutParams) {
                    layoutParams.height = px60;
                    minorRootView.setLayoutParams(layoutParams);
                }
            }
        }
        initClick(context);
        return rootLayout;
    }

    /**
     * A panel window sized to its content. NOT_FOCUSABLE keeps key input with the activity, and
     * NOT_TOUCH_MODAL lets touches outside the button reach the windows behind. The same object is
     * kept in the field because the drag listener and updateViewLayout read and write it directly.
     */
    private WindowManager.LayoutParams initWindowLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        windowLayoutParams = layoutParams;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        return layoutParams;
    }

    /**
     * Each call returns a new listener with its own gesture anchors; adsorbAnim installs a fresh
     * one after every snap.
     */
    private View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {

            // Anchors for one gesture: the finger position relative to the button at ACTION_DOWN,
            // and the window offset at that moment, which is later used to measure how far the
            // release moved.
            float firstX = 0;
            float firstY = 0;
            int firstWindowParamX = 0, firstWindowParamY = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        //记录第一次的位置坐标
                        if (view.getTranslationX() != 0) {
                            view.setTranslationX(0);
                        }
                        firstX = event.getX();
                        firstY = event.getY();
                        firstWindowParamX = windowLayoutParams.x;
                        firstWindowParamY = windowLayoutParams.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (view.getTranslationX() != 0) {
                            view.setTranslationX(0);
                        }
                        if (popupWindow == null) {
                            initPopupWindow();
                        }
                        if (!popupWindow.isShowing()) {
                            // Anchored to the decor view at TOP, so the bar spans the screen width
                            // while the drag lasts.
                            popupWindow.showAtLocation(activity().getWindow().getDecorView().getRootView(), Gravity.TOP, 0, 0);
                        }
                        //判断浮标当前位置是否与删除按钮的重叠
                        if (viewOnScreenTop(view) <= viewOnScreenBottom(frameLayoutTopView)) {
                            setPopupWindowBackground(Color.YELLOW);
                        } else {
                            setPopupWindowBackground(Color.BLACK);
                        }
                        float x = event.getX();
                        float y = event.getY();

                        // 计算偏移量，刷新视图
                        windowLayoutParams.x += ((x - firstX) / 2);
                        windowLayoutParams.y += ((y - firstY) / 2);
                        //刷新window
                        updateViewLayout(windowLayoutParams.x, windowLayoutParams.y);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                        // A release within 20 px of the start on both axes while the menu is
                        // already open is consumed with no effect, so taps during the open period
                        // neither close the menu nor schedule another collapse. Example: start
                        // (100, 300), end (112, 290), differences 12 and 10, so the release is
                        // ignored.
                        if (Math.abs(windowLayoutParams.x - firstWindowParamX) <= 20
                                && Math.abs(windowLayoutParams.y - firstWindowParamY) <= 20
                                && isShowing) {
                            return true;
                        }
                        // A drop with the button's top on or above the bar's bottom removes the
                        // window without calling destroy, so rootLayout, the handler and the
                        // window manager stay set.
                        if (viewOnScreenTop(view) <= viewOnScreenBottom(frameLayoutTopView)) {
                            mWindowManager.removeView(rootLayout);
                        } else {
                            // Otherwise the menu visibility flips, the external listener is told
                            // with the button view, and a collapse is scheduled.
                            minorRootView.setVisibility(minorRootView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            minorRootView.invalidate();
                            isShowing = true;
                            if (mListener != null) {
                                mListener.onClick(view);
                            }
                            if (mHandler != null) {
                                // After 1800 ms the menu collapses and the button snaps to the
                                // nearer edge using this release's raw X, kept in a copy since
                                // the event itself is recycled after dispatch. destroy drops any
                                // task still pending.
                                MotionEvent upEvent = MotionEvent.obtain(event);
                                mHandler.postDelayed(() -> {
                                    isShowing = false;
                                    minorRootView.setVisibility(View.GONE);
                                    minorRootView.invalidate();
                                    adsorbAnim(upEvent, view);
                                    upEvent.recycle();
                                }, 1800);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Set by FloatingButtonImpl before attach; the listener fires only on releases that toggle the
     * menu, not on drops onto the bar or on ignored taps.
     */
    void setClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }


    /**
     * 设置删除区域
     */
    private void setPopupWindowBackground(int color) {
        // Only BLACK selects the black icon; any other colour, including the YELLOW passed by the
        // drag listener, selects the yellow one. The icon is found by the tag set in topLayout, so
        // the popup must already exist.
        int iconResId = color == Color.BLACK ? Utils.ResUtil.getResId(applicationContext(),
                "drawable", "ald_delete_black") : Utils.ResUtil.getResId(applicationContext(),
                "drawable", "ald_delete_yellow");
        ImageView deleteIcon = popupWindow.getContentView().findViewWithTag("ald_delete_black_imageView");
        deleteIcon.setImageResource(iconResId);
    }

    /**
     * 浮标运动到屏幕顶部时删除区域
     */
    private FrameLayout topLayout() {
        ImageView imageView = new ImageView(activity());
        imageView.setTag("ald_delete_black_imageView");
        imageView.setPadding(0, 10, 0, 10);
        imageView.setImageResource(Utils.ResUtil.getResId(applicationContext(), "drawable", "ald_delete_black"));
        FrameLayout frameLayout = new FrameLayout(activity());
        frameLayout.setBackgroundResource(Utils.ResUtil.getResId(applicationContext(), "drawable", "ald_rectangle_shape"));
        frameLayout.setAlpha(0.7f);
        // The bar height is one sixteenth of the screen height, and its width is the screen width
        // minus that height; e.g. a 1080×1920 px screen gives a 960×120 px bar centred at the top.
        int height = getScreenHeight() / 16;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getScreenWidth() - height, height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.addView(imageView);
        return frameLayout;
    }


    /**
     * 得到的上侧的y坐标
     */
    private int viewOnScreenTop(View view) {
        // Screen coordinates let the button window and the separate popup window be compared
        // directly.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * 底部的y坐标
     */
    private int viewOnScreenBottom(View view) {
        // Adds the view's laid-out height to its screen top; a view not yet laid out has height 0.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1] + view.getHeight();
    }

    /**
     * Called from initView after the children are found. The handlers capture context, which is
     * activity() as passed from attachFloatWindow, to start activities.
     */
    void initClick(Context context) {
        customerServicesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no role data or role id, customer service goes through Extend with empty
                // callbacks; once a role id exists, the web page activity opens with the
                // CUSTOMER_SERVICE_URL extra.
                if (AldTempData.getInstance().roleData == null || AldTempData.getInstance().roleData.getRoleId() == null) {
                    Extend.getInstance().callFunctionWithParamsCallBack(activity(), Extend.FUNCTION_CUSTOMER_SERVICE, new ExtendCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    Intent intent = new Intent(activity(), WebviewPageActivity.class);
                    intent.putExtra("CUSTOMER_SERVICE_URL", "1");
                    context.startActivity(intent);
                }
            }
        });
        switchAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity(), SwitchAccountActivity.class);
                context.startActivity(intent);
                // The window is only hidden, so showFloatWindow can bring it back with its
                // position intact.
                hideFloatWindow();
            }
        });
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AldUserSDK.getInstance().bindAccount(activity());
            }
        });
    }

    /**
     * 吸附动画
     */
    public void adsorbAnim(MotionEvent event, View view) {
        // A non-zero translation means the button is already snapped or being snapped, so nothing
        // is done; a touch down or move clears it.
        if (view.getTranslationX() != 0) {
            return;
        }
        // The screen size here comes from the SDK application context, unlike getScreenWidth,
        // which reads the activity's resources.
        int screenWidth = GameSdkImpl.getInstance().mApplicationContext
                .getResources().getDisplayMetrics().widthPixels;
        int screenHeight = GameSdkImpl.getInstance().mApplicationContext
                .getResources().getDisplayMetrics().heightPixels;
        // While the animation runs, touches are swallowed and the button is disabled. At end or
        // cancel, a new drag listener is installed, which skips the first-touch customer-service
        // check.
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                floatBtn.setOnTouchListener((v, event) -> true);
                floatBtn.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                floatBtn.setOnTouchListener(onTouchListener());
                floatBtn.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
                floatBtn.setOnTouchListener(onTouchListener());
                floatBtn.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
                floatBtn.setOnTouchListener((v, event) -> true);
                floatBtn.setEnabled(true);
            }
        };
        // The side is chosen from the release's raw X against half the screen width. Example: with
        // width 1080 and raw X 300, the left branch sets the window x to -1080 and animates the
        // button's x to minus half its width with overshoot; raw X 800 gives window x 1080 and
        // button x of plus half its width. y is passed as 0, which updateViewLayout treats as
        // unchanged.
        if (screenWidth / 2 > event.getRawX()) {
            // 靠近左边
            updateViewLayout(-screenWidth, 0);
            view.animate().x(-view.getWidth() / 2f).setInterpolator(new OvershootInterpolator()).setListener(listener
                    ).start();
        } else if (screenWidth / 2 <= event.getRawX()) {
            // 靠近右边
            updateViewLayout(screenWidth, 0);
            view.animate().x(view.getWidth() / 2f).setInterpolator(new OvershootInterpolator()).setListener(listener).start();
        }
    }

    /**
     * 展示
     *
     * @param isLeft 左侧还是右侧
     */
    public void attachFloatWindow(boolean isLeft) {
        // Setup runs only while mWindowManager is null, so repeat calls do nothing until destroy
        // clears it.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) activity()
                    .getSystemService(Context.WINDOW_SERVICE);
            mHandler = new FloatHandler(Looper.getMainLooper());
            rootLayout = initView(activity());
            // The window is added hidden; showFloatWindow must make it visible before the layout
            // listener below can place the button.
            rootLayout.setVisibility(View.GONE);
            windowLayoutParams = initWindowLayoutParams();
            initPopupWindow();
            floatBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (null == floatBtn) {
                        return;
                    }
                    // getGlobalVisibleRect is false while the root is GONE, so the one-time
                    // placement waits for a layout with the button actually on screen. Example: on
                    // a 1080 px screen, the left side puts the window at x -540, and the right
                    // side at 540 plus the button width.
                    if (null != floatBtn.animate() && !isFirstOpen && floatBtn.getGlobalVisibleRect(new Rect())) {
                        isFirstOpen = true;
                        if (isLeft) {
                            updateViewLayout(-getScreenWidth() / 2, 0);
                            floatBtn.animate().x(-floatBtn.getWidth() / 2f).start();
                        } else {
                            updateViewLayout(getScreenWidth() / 2 + floatBtn.getWidth(), 0);
                            floatBtn.animate().x(floatBtn.getWidth() / 2f).start();
                        }
                        floatBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            // The window is added only when the activity is alive, has a window and the root is
            // not already attached. Any exception from addView is swallowed, leaving the window
            // unattached; updateViewLayout then changes only the params.
            if (!activity().isFinishing() && activity().getWindow() != null && rootLayout != null && rootLayout.getWindowToken() == null && mWindowManager != null) {
                try {
                    mWindowManager.addView(rootLayout, windowLayoutParams);
                } catch (Exception ignored) {
                }
            }
        }
    }

    //刷新控件位置
    public void updateViewLayout(float newX, float newY) {
        // A value of zero keeps that axis unchanged, so callers pass 0 to move along one axis; the
        // window manager is updated only while the root is attached.
        if (newX != 0) {
            windowLayoutParams.x = (int) newX;
        }
        if (newY != 0) {
            windowLayoutParams.y = (int) newY;
        }
        if (rootLayout.getWindowToken() != null) {
            mWindowManager.updateViewLayout(rootLayout, windowLayoutParams);
        }
    }

    /**
     * Removes the window synchronously if it is attached, then drops the views, params, listener
     * and window manager; clearing mWindowManager lets a later attachFloatWindow rebuild
     * everything.
     */
    public void destroy() {
        if (mWindowManager != null && rootLayout.getWindowToken() != null) {
            mWindowManager.removeViewImmediate(rootLayout);
        }
        rootLayout = null;
        windowLayoutParams = null;
        mListener = null;
        mWindowManager = null;
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 显示floatWindow
     */
    public void showFloatWindow() {
        // Showing and hiding change only visibility: the window stays attached and keeps its
        // position, and both calls do nothing before attach or after destroy.
        if (rootLayout != null) {
            rootLayout.setVisibility(View.VISIBLE);
            Logger.d("showFloatWindow");
        }
    }

    /**
     * 隐藏floatWindow
     */
    public void hideFloatWindow() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
            Logger.d("hideFloatWindow");
        }
    }

    /**
     * Each override forwards to Handler unchanged; it is built on the main looper, so the delayed
     * collapse runs on the UI thread.
     */
    private static class FloatHandler extends Handler {

        public FloatHandler(@NonNull Looper looper) {
            super(looper);
        }

        public FloatHandler(@NonNull Looper looper, @Nullable Callback callback) {
            super(looper, callback);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }

        @Override
        public boolean sendMessageAtTime(@NonNull Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
        }
    }
}
