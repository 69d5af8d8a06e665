/*
 * Turns fragment lifecycle callbacks and ViewPager visibility hints into three hooks:
 * onFirstVisible once, onVisibleFromCache on later returns, and onHidden on leaving. Shared
 * boolean flags track whether the fragment has started, has been shown and has been initialized.
 * onFirstVisible fires only after both onStart and a first visible signal, whichever comes last. A
 * fragment counts as ViewPager-managed once setUserVisibleHint is called, and that flag survives
 * state restoration.
 */
package code.solution.base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * 自定义Fragment
 *
 */
public abstract class BaseFragment extends Fragment implements CustomContext {
    private static final String STATE_KEY_MANAGE_BY_VIEWPAGER = "STATE_KEY_MANAGE_BY_VIEWPAGER";
    private boolean mIsVisible;
    private boolean mManageByViewPager = false;

    private boolean mIsVisibleInViewPager;
    private boolean mFirstVisibleToUser;
    private boolean mHasInitialized;
    private boolean mHasStarted;
    private boolean mHasBeenFirstResumed;
    private boolean mCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCreated = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a restored fragment still waits for the pager's hint instead of treating
        // onStart as the first visible moment.
        outState.putBoolean(STATE_KEY_MANAGE_BY_VIEWPAGER, mManageByViewPager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mManageByViewPager = savedInstanceState.getBoolean(STATE_KEY_MANAGE_BY_VIEWPAGER, mManageByViewPager);
        }

    }

    /**
     * 由ViewPager调用时，标记当前fragment受ViewPager管理，并据此更新可见状态
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mManageByViewPager = true;
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleInViewPager = isVisibleToUser;
        // Before initialization, a true hint only records first visibility; invokeRealInit then
        // fires onFirstVisible if onStart already ran.
        if (isVisibleToUser) {
            mFirstVisibleToUser = true;
            if (mHasInitialized) {
                mIsVisible = true;
                onVisibleFromCache();
            }
        } else {
            if (mHasInitialized) {
                mIsVisible = false;
                onHidden();
            }
        }
        invokeRealInit();

    }

    @Override
    public void onStart() {
        super.onStart();
        mHasStarted = true;
        // Outside a ViewPager, starting counts as being shown.
        if (!mManageByViewPager) mFirstVisibleToUser = true;
        invokeRealInit();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The first resume only sets the flag; later resumes report onVisibleFromCache unless a
        // pager has this page hidden.
        if (mHasBeenFirstResumed && (!mManageByViewPager || mIsVisibleInViewPager)) {
            mIsVisible = true;
            onVisibleFromCache();
        } else {
            mHasBeenFirstResumed = true;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if ((!mManageByViewPager || mIsVisibleInViewPager) && mHasInitialized) {
            mIsVisible = false;
            onHidden();
        }
    }

    private void invokeRealInit() {
        if (!mHasInitialized && mHasStarted && mFirstVisibleToUser) {
            mIsVisible = true;
            mHasInitialized = true;
            onFirstVisible();
        }
    }

    public boolean isRealVisible() {
        return mIsVisible;
    }

    /**
     * 在当前fragment首次可见，但此调用过程中state和setUserVisibleHint的值可能不一致
     */
    protected abstract void onFirstVisible();

    /**
     * 从缓存情况下启动，state和setUserVisibleHint的值都为true
     */
    protected abstract void onVisibleFromCache();

    /**
     * 从可见到不可见，state和setUserVisibleHint的值可能不一致
     */
    protected abstract void onHidden();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that any later start on this instance must pass through invokeRealInit again.
        mHasInitialized = false;
        mFirstVisibleToUser = false;
        mHasStarted = false;
        mIsVisible = false;
        AsyncTaskManager.onContextDestroy(this);
    }

    public boolean isValid() {

        // True only while attached and not being detached or removed.
        return isAdded() && !isDetached() && !isRemoving();
    }

    @Override
    public Context getAppContext() {

        // Returns the host activity, which is null while the fragment is not attached.
        return getActivity();
    }
}
