/*
 * Base for the app's activities, adding shared lifecycle tracking, gesture handling and back
 * behaviour. On create each activity registers with BaseApplication's list of valid activities and
 * removes itself on destroy, where it also asks AsyncTaskManager to cancel its bound tasks.
 * Lifecycle callbacks update the application's foreground and background flags and forward to
 * HookManager. Every touch passes first through a GestureDetector, which turns a rightward fling
 * from the left edge into a back press and relays single taps and top-edge double taps to
 * registered ActionBarListeners. mSaveState blocks back-key handling between onSaveInstanceState
 * and the next start, resume, restart or restore.
 */
package code.solution.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import code.solution.hook.HookManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements CustomContext {
    private static final String TAG = "BaseActivity";
    /**
     * True only between onSaveInstanceState and the next onStart, onResume, onRestart or
     * onRestoreInstanceState; onKeyUp reads it.
     */
    private boolean mSaveState;
    private ViewConfiguration mViewConfiguration;
    private GestureDetector mGestureDetector; // 手势检测
    private boolean mIsDestoryed = false;
    private List<ActionBarListener> mActionBarListenerList = new ArrayList<>();
    /**
     * Zero means not read yet; onDoubleTap fills it from the action_bar_height dimension on first
     * use.
     */
    private int mActionBarHeight = 0;
    private String mDftLoadingTips;
    private ProgressDialog mPrgDialog;
    private int mPrgDialogShowTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSaveState = false;

        // Registering before anything else lets the application start its syncStart and asyncStart
        // work when this is the first tracked activity.
        BaseApplication.getContext().addValidActivity(this);
        mViewConfiguration = ViewConfiguration.get(this);
        /*
         * 拦截的手势事件包括: DoubleTap、SingleTap、SingleTapConfirmed(非DoubleTap中的SingleTap)、Fling
         */
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                Log.v(TAG, "[onDown]");
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                Log.v(TAG, "[onShowPress]");
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.v(TAG, "[onSingleTapUp]");
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Log.v(TAG, "[onScroll]");
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.v(TAG, "[onLongPress]");
            }

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                if(canFlingFinish()) {
                    try {
                        // 从左边缘快速向右横滑时执行返回
                        int minVelocity = (int) (0.4 * mViewConfiguration.getScaledMaximumFlingVelocity());
                        int maxVerticalVelocity = (int) (0.1 * mViewConfiguration.getScaledMaximumFlingVelocity());
                        // The gesture must start within 100 px of the left edge and move more than
                        // 20 px rightward; e.g. from x=40 to x=90 qualifies.
                        if ((event1.getX() < 100) && ((event2.getX() - event1.getX()) > 20)
                                && (Math.abs(velocityX) > minVelocity)
                                && (Math.abs(velocityY) < maxVerticalVelocity)) {
                            BaseActivity.this.onBackPressed();
                        }
                        Log.v(TAG, "[onFling]:minVelocity:" + minVelocity + ";velocityX:" + velocityX
                                + ";velocityY: " + velocityY + "; distance:" + (event2.getX() - event1.getX()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Listeners fire only while the activity is neither finishing nor destroyed.
                if (isValid()) {
                    for (ActionBarListener actionBarListener : mActionBarListenerList) {
                        actionBarListener.onSingleTap();
                    }
                }

                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isValid()) {
                    if (mActionBarHeight == 0) {
                        mActionBarHeight = getResources().getDimensionPixelOffset(R.dimen.action_bar_height);
                    }
                    // Only double taps inside the top band of status bar plus action bar height
                    // count, e.g. y up to 200 when the sum is 200.
                    if (e.getY() <= (mActionBarHeight + BaseApplication.getStatusBarHeight())) {
                        for (ActionBarListener actionBarListener : mActionBarListenerList) {
                            actionBarListener.onDoubleTap();
                        }
                    }
                }
                return super.onDoubleTap(e);
            }
        });

        HookManager.getInstance(this).activityOnCreate(this);
    }

    /**
     * Listeners are appended, not replaced, and stay until onDestroy clears the list.
     */
    public void setActionBarListener(ActionBarListener listener) {
        mActionBarListenerList.add(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only observes; its result is ignored, so normal dispatch to views always
        // continues.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断v或触摸点下的子View能否横向滚动dx
     *
     * @param v           当前的目标View
     * @param checkV      是否检查v的子部件
     * @param dx          横向偏移量
     * @param x           触摸x坐标点
     * @param y           触摸y坐标点
     * @return 满足返回true, 否则false
     */
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            int count = group.getChildCount();
            // Count backwards - let topmost views consume scroll distance first.
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                // The touch point is shifted by the parent's scroll, then into the child's
                // coordinates; e.g. x=50, scrollX=0 and child left 30 give child x=20.
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, x + scrollX - child.getLeft(),
                        y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }

        // Direction is -dx, so for a positive dx the check asks whether v can scroll toward its
        // left; with checkV false only children are checked.
        return checkV && ViewCompat.canScrollHorizontally(v, -dx);
    }

    @Override
    protected void onStart() {
        mSaveState = false;
        super.onStart();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Enables the up arrow whose android.R.id.home click onOptionsItemSelected turns into
            // finish.
            ab.setDisplayHomeAsUpEnabled(true);
        }

        HookManager.getInstance(this).activityOnStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with onResume, which sets it back to true when the next activity comes to the
        // front.
        BaseApplication.sIsApplicationForeground = false;

        HookManager.getInstance(this).activityOnPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Another activity's onResume runs before this onStop, so the background flag is set only
        // when no activity of the app has resumed since.
        if(!BaseApplication.sIsApplicationForeground){
            BaseApplication.sIsApplicationBackground = true;
        }

        HookManager.getInstance(this).activityOnStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void finish() {
        super.finish();
        Log.v(TAG, "finish");
    }

    @Override
    protected void onDestroy() {
        // Removal comes first so the activity leaves the list even if super.onDestroy throws,
        // which is caught below.
        BaseApplication.removeValidActivity(this);

        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mActionBarListenerList.clear();

        HookManager.getInstance(this).activityOnDestroy(this);

        mIsDestoryed = true;

        // Runs last, cancelling any tasks bound to this activity through AsyncTaskManager.
        AsyncTaskManager.onContextDestroy(this);
    }

    @Override
    protected void onResume() {
        mSaveState = false;
        super.onResume();

        BaseApplication.sIsApplicationForeground = true;
        BaseApplication.sIsApplicationBackground = false;

        HookManager.getInstance(this).activityOnResume(this);
    }

    @Override
    protected void onRestart() {
        mSaveState = false;
        super.onRestart();

        HookManager.getInstance(this).activityOnRestart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    /**
     * Guards gesture callbacks that touch resources or listeners.
     */
    public boolean isValid() {
        return !isDestroyed() && !isFinishing();
    }

    @Override
    public Context getAppContext() {
        return super.getApplicationContext();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks state as saved so a later back key does not trigger onBackPressed.
        mSaveState = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mSaveState = false;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent");
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp");

        // Only a tracked, non-cancelled back key release counts, and only while state is not
        // saved; all other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled()) {
            if (!mSaveState) {
                this.onBackPressed();

                return true;
            }
        }

        return false;
    }

    /**
     * Subclasses return false to turn off the left-edge fling back gesture.
     */
    public boolean canFlingFinish() {
        return true;
    }
}
