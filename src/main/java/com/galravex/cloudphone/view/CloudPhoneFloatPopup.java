/*
 * Shows a draggable floating icon as a PopupWindow over the current activity, which expands into a
 * small menu of up to three buttons that open child popups and report click events. One shared
 * instance is kept in static fields together with the activity and the child popups: getInstance
 * builds it once, and release clears those references. show() applies the module list from the
 * login result, then posts to the decor view to read cutout insets and dock the icon on the left
 * or right edge. A touch listener on the icon tells taps from drags. Taps open the menu, and drags
 * move the window and then snap it to the nearer edge. After each interaction a delayed message
 * closes the menu and slides the icon half past the edge at half opacity, and touching it again
 * slides it back.
 */
package com.galravex.cloudphone.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.view.ViewConfigurationCompat;

import com.galravex.cloudphone.R;
import com.galravex.cloudphone.SDKCloudPhoneManager;
import com.galravex.cloudphone.bean.SDKLoginResultBean;
import com.galravex.cloudphone.util.CloudPhoneUrlConstant;
import com.galravex.lib.SDKContextHolder;

import java.util.HashMap;

import sdk.base.common.DimenUtil;
import sdk.base.common.ImageLoader;
import sdk.base.common.image.ImageOptions;
import sdk.cloud.core.data.SDKGlobals;

public class CloudPhoneFloatPopup extends PopupWindow implements View.OnClickListener {
    /**
     * The activity used for every window lookup and every child popup. getScreenWidthX in the
     * constructor reads this field rather than the parameter, so getInstance assigns it before
     * constructing.
     */
    private static Activity currentActivity;
    /**
     * The shared instance returned by getInstance. release sets it back to null, so the next
     * getInstance call builds new views.
     */
    private static CloudPhoneFloatPopup mFloatPop;
    /**
     * Child popups are created on the first click of their menu button and reused until release
     * drops them.
     */
    private static UserCloudPhonePop mUserCloudPhonePop;
    private static UserCenterPop mUserCenterPop;
    private static UserCustomerPop mUserCustomerPop;

    /**
     * Icon size in pixels. Half of it is the distance displayHalf and displayAll slide, and the
     * full size bounds vertical dragging.
     */
    public static final int mFloatIconSize = DimenUtil.dp(54.0F);
    /**
     * Idle delay in milliseconds (15000) before the pending message closes the menu and tucks the
     * icon.
     */
    private final int mFloatPopDismissTime = 15 * 1000;

    private final int mScreenHeight;
    /**
     * Full physical width from getRealSize. A drag release compares its raw x against half of this
     * value to choose an edge.
     */
    private final int mScreenWidth;
    /**
     * Duration in milliseconds of both slide animations and the matching alpha fades.
     */
    private final int mAnimationTime = 200;

    /**
     * Vertical offset from the top passed to showAtLocation and update. It starts at 80 and is
     * changed by dragging.
     */
    private int mShowY;
    /**
     * Movement from the down point that stays within this hover slop on both axes counts as a tap,
     * not a drag.
     */
    private final int mTouchSlop;

    /**
     * 是否显示在左边
     */
    private boolean mShowLeft = true;
    /**
     * Container of the menu buttons. Its background is set only while the menu is open, so the
     * closed state shows just the icon.
     */
    private LinearLayout menuLayout;
    private ImageView mIvFloatIcon;
    private ImageView cloudPhoneIv;
    private ImageView personalIv;
    private ImageView customerIv;
    private ImageView menuBackIv;
    /**
     * Rotation sampled each time show() places the window. At ROTATION_90 mSafeAreaInset takes the
     * left cutout inset, otherwise the right one.
     */
    private int mDeviceRotation = Surface.ROTATION_0;
    private int mSafeAreaInset;

    /**
     * True between showMenu and hideMenu. A touch down while it is true closes the menu instead of
     * reopening it.
     */
    private boolean menuIsShowing = false;
    /**
     * 悬浮图标是否已收起一半
     */
    private boolean mFloatPopDimiss = false;
    /**
     * True only while displayAll runs. A tap released during it leaves opening the menu to the
     * animation's end.
     */
    private boolean mShowAnimationExecuting = false;
    /**
     * True while either slide animation runs. A drag step arriving then blocks movement for the
     * rest of that gesture.
     */
    private boolean mAnimationExecuting = false;
    /**
     * Set on ACTION_UP when the finger never passed the slop. displayAll's end listener reads it
     * to open the menu after sliding out.
     */
    private boolean mClickEvent;
    /**
     * Horizontal offset measured from the docked edge, because the gravity is LEFT or RIGHT.
     * Negative values push the icon past that edge, which works because clipping is disabled.
     */
    private int mShowX;

    /**
     * Inflates the layout, wires clicks on the icon and the four menu buttons, configures the
     * window and starts with the menu closed.
     */
    public CloudPhoneFloatPopup(Activity activity) {
        // With no activity given, both the static field and the local fall back to the context
        // holder's context cast to Activity.
        if (activity == null) {
            currentActivity = (Activity) SDKContextHolder.getContext();
            activity = (Activity) SDKContextHolder.getContext();
        }
        mScreenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        mScreenWidth = getScreenWidthX();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.cp_pop_sdk_float, null);
        menuLayout = contentView.findViewById(R.id.menuLayout);
        mIvFloatIcon = contentView.findViewById(R.id.floatIv);
        mIvFloatIcon.setOnClickListener(this);
        cloudPhoneIv = contentView.findViewById(R.id.cloudPhoneIv);
        cloudPhoneIv.setOnClickListener(this);
        personalIv = contentView.findViewById(R.id.personalIv);
        personalIv.setOnClickListener(this);
        customerIv = contentView.findViewById(R.id.customerIv);
        customerIv.setOnClickListener(this);
        menuBackIv = contentView.findViewById(R.id.menuBackIv);
        menuBackIv.setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so the host activity keeps focus and key input. Clipping is disabled so
        // negative offsets from displayHalf can place part of the icon off screen.
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setClippingEnabled(false);
        mShowY = 80;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(activity);
        mTouchSlop = ViewConfigurationCompat.getScaledHoverSlop(viewConfiguration);
        // The touch listener must be installed here, because it alone turns taps and drags on the
        // icon into menu and position changes.
        setListener();
        hideMenu();
    }

    /**
     * The activity matters only on the first call. Later calls return the existing instance, still
     * bound to the first activity, until release.
     */
    public static CloudPhoneFloatPopup getInstance(Activity activity) {
        if (mFloatPop == null) {
            currentActivity = activity;
            mFloatPop = new CloudPhoneFloatPopup(activity);
        }
        return mFloatPop;
    }

    /**
     * Each menu button closes the menu first, then lazily creates its child popup for
     * currentActivity and shows it. The cloud phone and personal buttons also report an analytics
     * event carrying the app id. The float icon has no branch here, because its taps are
     * recognised in the touch listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cloudPhoneIv) {
            hideMenu();
            if (mUserCloudPhonePop == null) {
                mUserCloudPhonePop = new UserCloudPhonePop(currentActivity);
            }
            mUserCloudPhonePop.showPopWindow(currentActivity);

            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("click_success", "点击成功");
            dataMap.put("cloud_appid", SDKCloudPhoneManager.INSTANCE.getUnknownStr(SDKGlobals.appId));
            dataMap.put("cloud_page", "云手机界面打开");
            SDKCloudPhoneManager.INSTANCE.eventDataReport("cloudphone_click", dataMap);
        } else if (id == R.id.personalIv) {
            hideMenu();
            if (mUserCenterPop == null) {
                mUserCenterPop = new UserCenterPop(currentActivity);
            }
            mUserCenterPop.showPopWindow(currentActivity);

            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("click_success", "点击成功");
            dataMap.put("cloud_appid", SDKCloudPhoneManager.INSTANCE.getUnknownStr(SDKGlobals.appId));
            dataMap.put("personal_page", "个人中心界面打开");
            SDKCloudPhoneManager.INSTANCE.eventDataReport("personalbutton_click", dataMap);
        } else if (id == R.id.customerIv) {
            hideMenu();
            if (mUserCustomerPop == null) {
                mUserCustomerPop = new UserCustomerPop(currentActivity);
            }
            mUserCustomerPop.showPopWindow(currentActivity);
        } else if (id == R.id.menuBackIv) {
            hideMenu();
        }
    }

    /**
     * Idle timeout: any message closes the menu and slides the icon half away. The no-argument
     * Handler uses the looper of the thread that constructs the popup.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideMenu();
            displayHalf();
        }
    };

    /**
     * Moves the showing window in place without re-showing it. Because the gravity set at show
     * time is kept, x is measured from whichever edge the icon is docked to.
     */
    public void updatePosition(int x, int y) {
        mShowX = x;
        mShowY = y;
        update(x, y, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Switching edges needs a different gravity, which update cannot change, so the window is
     * dismissed and shown again on the decor view.
     */
    public void changeLocation(boolean left, int x, int y) {
        mShowX = x;
        mShowY = y;
        View window = currentActivity.getWindow().getDecorView();
        if (left) {
            dismiss();
            showAtLocation(window, Gravity.TOP | Gravity.LEFT, x, y);
        } else {
            dismiss();
            showAtLocation(window, Gravity.TOP | Gravity.RIGHT, x, y);
        }
    }

    private void showMenu() {
        // Each of the three module buttons is shown or hidden by the login result, while the back
        // button is always visible.
        menuLayout.setBackgroundResource(R.drawable.cp_shape_bg_0f0f0f);
        cloudPhoneIv.setVisibility(moduleVisibility(0));
        personalIv.setVisibility(moduleVisibility(1));
        customerIv.setVisibility(moduleVisibility(2));
        menuBackIv.setVisibility(View.VISIBLE);
        menuIsShowing = true;
    }

    /**
     * A button stays hidden while its module in the login result has status 2, the rule show()
     * applies.
     */
    private int moduleVisibility(int index) {
        SDKLoginResultBean bean = SDKGlobals.loginResultBean;
        // The status rule applies only when the list has at least three entries. Otherwise every
        // button is visible. Index 0 is cloud phone, 1 is personal and 2 is customer, as the
        // showMenu calls pass.
        if (bean != null && bean.getModuleList() != null && bean.getModuleList().size() > 2) {
            SDKLoginResultBean.ModuleBean module = bean.getModuleList().get(index);
            if (module == null || module.getStatus() == 2) {
                return View.GONE;
            }
        }
        return View.VISIBLE;
    }

    /**
     * Leaves only the icon visible. It is called at construction, on every menu click, from the
     * idle message and from release.
     */
    public void hideMenu() {
        menuLayout.setBackground(null);
        cloudPhoneIv.setVisibility(View.GONE);
        personalIv.setVisibility(View.GONE);
        customerIv.setVisibility(View.GONE);
        menuBackIv.setVisibility(View.GONE);
        menuIsShowing = false;
    }

    /**
     * Cancels the pending idle timeout, so a touch down stops the icon from tucking away
     * mid-gesture.
     */
    private void removeAllMessages() {
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
    }

    /**
     * 发送消息
     */
    private void sendMessage() {
        if (mHandler != null) {
            // Removing first keeps at most one pending message, so each call restarts the
            // countdown. For example, a tap at 0 s followed by a drag ending at 10 s tucks the
            // icon at 25 s.
            mHandler.removeMessages(0);
            Message message = mHandler.obtainMessage();
            message.what = 0;
            message.arg1 = mShowX;
            message.arg2 = mShowY;
            mHandler.sendMessageDelayed(message, mFloatPopDismissTime);
        }
    }

    /**
     * 获取屏幕宽度
     *
     * @return width
     */
    private int getScreenWidthX() {
        WindowManager wm = (WindowManager) currentActivity.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        // getRealSize includes areas taken by system bars, so the width is that of the whole
        // display.
        wm.getDefaultDisplay().getRealSize(outSize);
        return outSize.x;
    }

    /**
     * Returns the display cutout's right safe inset on API 28 and later when root insets and a
     * cutout exist, otherwise 0. It is used as the x offset when docked right, so the icon sits
     * clear of the cutout.
     */
    private int getRightSafeInset() {
        int safeInsetRight = 0;
        View decorView = currentActivity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    safeInsetRight = displayCutout.getSafeInsetRight();
                }
            }
        }
        return safeInsetRight;
    }

    /**
     * Left counterpart of getRightSafeInset, used as the x offset when the icon is docked left.
     */
    private int getLeftSafeInset() {
        int safeInsetLeft = 0;
        View decorView = currentActivity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    safeInsetLeft = displayCutout.getSafeInsetLeft();
                }
            }
        }
        return safeInsetLeft;
    }

    /**
     * Does nothing if the window is already showing or the activity is missing, finishing or
     * destroyed. Exceptions are printed, not thrown.
     */
    public void show() {
        try {
            if (!isShowing()) {
                if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
                    Log.e("SDKCloudPhone", "currentActivity .. " + " return");
                    return;
                }
                SDKLoginResultBean sdkLoginResultBean = SDKGlobals.loginResultBean;
                // Only a list of three or more modules changes anything. A module that is null or
                // has status 2 hides its button. Otherwise the first two modules store their URLs
                // in the shared constants, and every non-empty icon URL replaces the bundled
                // image, which also serves as placeholder and error image.
                if (sdkLoginResultBean != null && sdkLoginResultBean.getModuleList() != null && SDKGlobals.loginResultBean.getModuleList().size() > 2) {
                    SDKLoginResultBean.ModuleBean cloudPhoneModule = SDKGlobals.loginResultBean.getModuleList().get(0);
                    SDKLoginResultBean.ModuleBean personalModule = SDKGlobals.loginResultBean.getModuleList().get(1);
                    SDKLoginResultBean.ModuleBean customModuleBean = SDKGlobals.loginResultBean.getModuleList().get(2);
                    if (cloudPhoneModule == null || cloudPhoneModule.getStatus() == 2) {
                        cloudPhoneIv.setVisibility(View.GONE);
                    } else {
                        CloudPhoneUrlConstant.cloudPhoneUrl = cloudPhoneModule.getUrl();
                        String cloudPhoneIcon = cloudPhoneModule.getIcon();
                        // An empty icon URL leaves the layout's default image in place.
                        if (!TextUtils.isEmpty(cloudPhoneIcon)) {
                            ImageOptions options = new ImageOptions()
                                    .placeholder(R.mipmap.cp_float_phone)
                                    .error(R.mipmap.cp_float_phone);
                            ImageLoader.with(currentActivity.getApplicationContext())
                                    .load(cloudPhoneIcon)
                                    .apply(options)
                                    .into(cloudPhoneIv);
                        }
                    }
                    if (personalModule == null || personalModule.getStatus() == 2) {
                        personalIv.setVisibility(View.GONE);
                    } else {
                        CloudPhoneUrlConstant.personalUrl = personalModule.getUrl();
                        String personalIcon = personalModule.getIcon();
                        if (!TextUtils.isEmpty(personalIcon)) {
                            ImageOptions options = new ImageOptions()
                                    .placeholder(R.mipmap.cp_float_personal)
                                    .error(R.mipmap.cp_float_personal);
                            ImageLoader.with(currentActivity.getApplicationContext())
                                    .load(personalIcon)
                                    .apply(options)
                                    .into(personalIv);
                        }
                    }
                    if (customModuleBean == null || customModuleBean.getStatus() == 2) {
                        customerIv.setVisibility(View.GONE);
                    } else {
                        String customIcon = customModuleBean.getIcon();
                        if (!TextUtils.isEmpty(customIcon)) {
                            ImageOptions options = new ImageOptions()
                                    .placeholder(R.mipmap.cp_float_customer)
                                    .error(R.mipmap.cp_float_customer);
                            ImageLoader.with(currentActivity.getApplicationContext())
                                    .load(customIcon)
                                    .apply(options)
                                    .into(customerIv);
                        }
                    }
                }
                // Posted to the decor view so the inset lookups run once the view is attached,
                // when its root insets can be non-null.
                View decorView = currentActivity.getWindow().getDecorView();
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceRotation = currentActivity.getWindowManager().getDefaultDisplay().getRotation();
                        if (mDeviceRotation == Surface.ROTATION_90) {
                            mSafeAreaInset = getLeftSafeInset();
                        } else {
                            mSafeAreaInset = getRightSafeInset();
                        }
                        // The x offset equals the safe inset of the docking edge, so with no
                        // cutout the icon touches that edge.
                        if (mShowLeft) {
                            mShowX = getLeftSafeInset();
                        } else {
                            mShowX = getRightSafeInset();
                        }
                        // Resets the tucked flag and opacity, because an earlier session may have
                        // left the icon half hidden and faded.
                        mFloatPopDimiss = false;
                        getContentView().setAlpha(1f);
                        // A failure to show is only printed, and the idle countdown below still
                        // starts.
                        try {
                            if (mShowLeft) {
                                showAtLocation(decorView, Gravity.TOP | Gravity.LEFT, mShowX, mShowY);
                            } else {
                                showAtLocation(decorView, Gravity.TOP | Gravity.RIGHT, mShowX, mShowY);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendMessage();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 悬浮图标向屏幕边缘收起一半并变为半透明
     */
    private void displayHalf() {
        // Animates 0 to half the icon size and applies each frame's delta to mShowX, so the total
        // shift is exactly that half whatever the frame count. With a size of 108, values 0, 20,
        // 41, 54 give steps 20, 21 and 13, moving mShowX from 0 to -54, half the icon past the
        // edge.
        ValueAnimator animator = ValueAnimator.ofInt(0, mFloatIconSize / 2);
        animator.setDuration(mAnimationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Per-animator memory of the previous frame value, starting at 0 so the first delta is
            // measured from the start.
            private int lastValue;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                int appendValue = currentValue - lastValue;
                lastValue = currentValue;
                updatePosition(mShowX - appendValue, mShowY);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Marked tucked as soon as the slide begins, so a touch down during it already
                // triggers displayAll.
                mFloatPopDimiss = true;
                mAnimationExecuting = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimationExecuting = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        // The fade to half opacity runs in parallel with the slide, over the same duration.
        getContentView().animate().alpha(0.5f).setDuration(mAnimationTime).start();
    }

    /**
     * 悬浮图标完整展开并恢复不透明
     */
    private void displayAll() {
        // Mirror of displayHalf that adds the deltas, returning mShowX by half the icon size, for
        // example from -54 back to 0.
        ValueAnimator animator = ValueAnimator.ofInt(0, mFloatIconSize / 2);
        animator.setDuration(mAnimationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int lastValue;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                int appendValue = currentValue - lastValue;
                lastValue = currentValue;
                updatePosition(mShowX + appendValue, mShowY);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFloatPopDimiss = false;
                mShowAnimationExecuting = true;
                mAnimationExecuting = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mShowAnimationExecuting = false;
                mAnimationExecuting = false;
                // A tap released while this slide ran skipped the menu in ACTION_UP. It is opened
                // here instead, and the idle countdown restarts.
                if (mClickEvent) {
                    showMenu();
                    sendMessage();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        getContentView().animate().alpha(1f).setDuration(mAnimationTime).start();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {
        mIvFloatIcon.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state kept across events in the listener's own fields. ACTION_DOWN
            // resets the flags.
            private float rawY;
            private float rawX;
            private float downRawX;
            private float downRawY;
            private float lastRawX;
            private float lastRawY;
            private boolean hideOnTouch = false;
            private boolean blockMove = false;
            private boolean moved = false;
            private int newX;
            private int newY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rawX = event.getRawX();
                rawY = event.getRawY();
                switch (event.getAction()) {
                    // Cancels the idle timer. A tucked icon slides back out, and an open menu is
                    // closed and remembered in hideOnTouch so the release does not reopen it.
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        lastRawX = downRawX;
                        lastRawY = downRawY;
                        hideOnTouch = false;
                        mClickEvent = false;
                        blockMove = false;
                        moved = false;
                        removeAllMessages();
                        if (mFloatPopDimiss) {
                            displayAll();
                        } else if (menuIsShowing) {
                            hideOnTouch = true;
                            hideMenu();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Slop is measured from the down point. Below it, the last position still
                        // advances, so the first real drag step excludes the distance moved under
                        // the slop.
                        float deltaX = rawX - downRawX;
                        float deltaY = rawY - downRawY;
                        if (Math.abs(deltaX) < mTouchSlop && Math.abs(deltaY) < mTouchSlop) {
                            lastRawX = rawX;
                            lastRawY = rawY;
                            return true;
                        }
                        // The step from the previous event, not from the down point, is added to
                        // the current offset.
                        float valX = rawX - lastRawX;
                        float valY = rawY - lastRawY;
                        lastRawX = rawX;
                        lastRawY = rawY;
                        moved = true;
                        // blockMove persists for the gesture. Once an animation interrupts a drag,
                        // the remaining moves are ignored and the release does not snap.
                        if (mAnimationExecuting) {
                            blockMove = true;
                            return true;
                        }
                        if (blockMove) {
                            return true;
                        }
                        // With RIGHT gravity the offset grows leftward, so the finger step is
                        // subtracted. For example, docked right at 0, a step of +10 gives -10 and
                        // moves the icon 10 px right. Horizontal position is not clamped.
                        if (mShowLeft) {
                            newX = (int) (mShowX + valX);
                        } else {
                            newX = (int) (mShowX - valX);
                        }
                        // Clamps the top offset to 0 through mScreenHeight - mFloatIconSize. For
                        // example, with a height of 2000 and a size of 108, it stays within 0 to
                        // 1892.
                        if (mShowY + valY < 0) {
                            newY = 0;
                        } else if (mShowY + valY > mScreenHeight - mFloatIconSize) {
                            newY = mScreenHeight - mFloatIconSize;
                        } else {
                            newY = (int) (mShowY + valY);
                        }
                        updatePosition(newX, newY);
                        break;
                    case MotionEvent.ACTION_UP:
                        boolean toLeft = false;
                        // No step past the slop during the gesture means a tap.
                        if (!moved) {
                            mClickEvent = true;
                        }
                        if (mClickEvent) {
                            // Opens the menu unless this touch just closed it or a slide-out is
                            // still running, in which case displayAll's end opens it. A touch that
                            // closed the menu only restarts the countdown.
                            if (!hideOnTouch && !mShowAnimationExecuting) {
                                showMenu();
                                sendMessage();
                            }
                            if (hideOnTouch) {
                                sendMessage();
                            }
                        } else {
                            // Snaps to the half of the screen holding the final raw x. For
                            // example, with a width of 1080, a release at 600 docks right. The
                            // same edge updates in place, while a new edge flips mShowLeft and
                            // re-shows with the other gravity.
                            if (!blockMove) {
                                if (rawX < mScreenWidth / 2) {
                                    toLeft = true;
                                    newX = getLeftSafeInset();
                                } else {
                                    toLeft = false;
                                    newX = getRightSafeInset();
                                }
                                if (toLeft == mShowLeft) {
                                    updatePosition(newX, mShowY);
                                } else {
                                    mShowLeft = toLeft;
                                    changeLocation(toLeft, newX, mShowY);
                                }
                            }
                            // The countdown restarts even when a blocked drag skipped snapping.
                            sendMessage();
                        }
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        // An outside touch reaching this listener closes an open menu and restarts
                        // the countdown. It then falls through to default, which only breaks.
                        if (menuIsShowing) {
                            hideOnTouch = true;
                            hideMenu();
                            sendMessage();
                        }
                    default:
                        break;
                }
                // Consuming every event keeps the icon's click listener from firing on these
                // touches, which is why taps are recognised here.
                return true;
            }
        });
    }

    /**
     * Reloads only the cloud phone child popup, and only if it has been created.
     */
    public void refreshMenu() {
        if (mUserCloudPhonePop != null) mUserCloudPhonePop.loadUrl();
    }

    public void setNeedReload() {
        if (mUserCloudPhonePop != null) mUserCloudPhonePop.setNeedReload(true);
    }

    /**
     * Dismisses whichever child popups exist but keeps their instances for reuse.
     */
    private void dismissChildPop() {
        if (mUserCloudPhonePop != null) {
            mUserCloudPhonePop.dismissPopWindow();
        }
        hideUserCenter();
        hideUserCustomer();
    }

    public void hideUserCenter() {
        if (mUserCenterPop != null) {
            mUserCenterPop.dismissPopWindow();
        }
    }

    public void hideUserCustomer() {
        if (mUserCustomerPop != null) {
            mUserCustomerPop.dismissPopWindow();
        }
    }

    /**
     * Closes the children, the window and the menu, and cancels the idle message so no tuck
     * animation runs on a dismissed popup. Dropping the static references makes the next
     * getInstance call build new views for the activity it is given.
     */
    public void release() {
        dismissChildPop();
        dismiss();
        hideMenu();
        mHandler.removeMessages(0);
        mUserCloudPhonePop = null;
        mUserCenterPop = null;
        mUserCustomerPop = null;
        mFloatPop = null;
    }
}
