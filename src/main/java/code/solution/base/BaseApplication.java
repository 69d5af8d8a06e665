/*
 * Application base that owns app-wide state: the list of live BaseActivity instances, the UI
 * thread handler, and the fields read from the "source" asset. onCreate sets up crash handling and
 * static references, reads the asset, then runs subclass hooks in a fixed order: assembleChain,
 * syncInit on the calling thread, asyncInit on a background task. Activities register through
 * addValidActivity, which runs syncStart and asyncStart whenever the list was empty and may finish
 * an activity when memory per activity runs short. onLowMemory and finishAllActivities also finish
 * activities from this list.
 */
package code.solution.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import code.solution.base.command.ProcessManager;
import code.solution.hook.HookManager;

import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends AApplication implements CustomContext {

    private static final String TAG = "BaseApplication";

    public static String mainActivityName;

    private static final String SOURCE_FILE_NAME = "source";

    private static final ArrayList<BaseActivity> sValidActivityList = new ArrayList<>();

    private static BaseApplication sAppContext;
    private static Handler sUiThreadHandler;
    private static Thread sUiThread;
    private static ActivityManager sActivityManager;
    private static ActivityManager.MemoryInfo sMemoryInfo;
    /**
     * Memory budget per activity used by addValidActivity: 3 MiB.
     */
    private static final long MEM_SIZE_PER_ACTIVITY = 3 * 1024 * 1024;

    /**
     * Written by BaseActivity lifecycle callbacks; pause clears the foreground flag and resume
     * sets it while clearing the background flag.
     */
    protected static boolean sIsApplicationForeground = false;
    protected static boolean sIsApplicationBackground = true;
    private String mCurrentProcessName;

    private static int sStatusBarHeight;

    public static int getStatusBarHeight() {
        return sStatusBarHeight;
    }

    public static void setStatusBarHeight(int statusBarHeight) {
        sStatusBarHeight = statusBarHeight;
    }

    @Override
    public void onCreate() {
        long currentTime = System.currentTimeMillis();
        // Crash handling starts before super.onCreate so failures in later setup steps reach it.
        CrashHandler.getInstance().init(this);
        Log.v(TAG, "onCreate");
        super.onCreate();
        if (mCurrentProcessName == null) {
            mCurrentProcessName = ProcessManager.getCurrentProcessName(this);
        }

        sAppContext = this;
        // Captured here because runOnUIThread compares threads against it; the Handler made on
        // this thread posts back to it.
        sUiThread = Thread.currentThread();
        sUiThreadHandler = new Handler();

        readSource();

        BaseAsyncTask.setDefaultExecutor(BaseAsyncTask.THREAD_POOL_EXECUTOR);
        assembleChain();

        // syncInit runs on the calling thread before asyncInit starts; the log reports time from
        // the start of onCreate to the end of asyncInit.
        syncInit(mCurrentProcessName);

        new BaseAsyncTask<CustomContext, Void, Integer>() {
            @Override
            protected Integer doInBackground(CustomContext... params) {
                asyncInit(mCurrentProcessName);
                Log.v(TAG, "监控时间-----------------------------" + (System.currentTimeMillis() - currentTime));
                return 0;
            }
        }.execute(this);
    }

    public abstract void assembleChain();

    public abstract void syncInit(String currentProcessName);

    public abstract void asyncInit(String currentProcessName);

    public abstract void syncStart(String currentProcessName);

    public abstract void asyncStart(String currentProcessName);

    /**
     * return InputStream's content
     */
    private static String readStringFromInputStream(InputStream is, int bytes)
            throws IOException {
        // With bytes of -1 the buffer size comes from available(); a single read fills it, the
        // whole buffer is decoded as UTF-8, and a read returning -1 gives an empty string.
        byte[] buffer = new byte[bytes == -1 ? is.available() : bytes];
        int length = is.read(buffer);
        if (length != -1) {
            return new String(buffer, "UTF-8");
        }
        return "";
    }

    public static void runOnUIThread(Runnable r) {
        // Code already on the UI thread runs at once; other threads post it. Depends on onCreate
        // having set both fields.
        if (Thread.currentThread() != sUiThread) {
            sUiThreadHandler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * @return 上下文
     */
    public static BaseApplication getContext() {
        return sAppContext;
    }

    /**
     * 获取主Activity以后的一个Activity
     *
     * @return 返回第一个找到的对象，如果找不到则返回null
     */
    private static BaseActivity getActivityAfterMainActivity() {
        // 获取主Activity的类名
        String strMainActivity = mainActivityName;
        if (null == strMainActivity) {
            return null;
        }

        // With mainActivityName Main and list [Splash, Main, A, B] this returns A; null when the
        // name is unset, not found, or Main is last.
        for (int i = 0; i < sValidActivityList.size(); i++) {
            BaseActivity activity = sValidActivityList.get(i);
            if (null == activity) {
                continue;
            }

            Class cls = activity.getClass();
            if (null != cls) {
                String strClsName = cls.getName();
                if (null != strClsName) {
                    if (strClsName.equals(strMainActivity)) {
                        int nNextIndex = i + 1;
                        // 判断是否不是最后一个(如果是，nNextIndex等于Size)
                        if (nNextIndex < sValidActivityList.size()) {
                            return sValidActivityList.get(nNextIndex);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * 删除窗口
     *
     * @param targetActivity 目标窗口
     */
    public static void removeValidActivity(BaseActivity targetActivity) {
        // Removes one occurrence; absent activities are ignored.
        if (sValidActivityList.contains(targetActivity)) {
            sValidActivityList.remove(targetActivity);
        }
    }

    // 获取最下层的一个父Activity
    public static BaseActivity getRootActivity() throws BaseException {
        BaseActivity rootActivity = null;
        if (sValidActivityList.size() > 0) {
            // Index 0 is used unless it is null, then the first non-null entry.
            rootActivity = sValidActivityList.get(0);
            if (rootActivity == null) {
                for (BaseActivity baseActivity : sValidActivityList) {
                    if (baseActivity != null) {
                        rootActivity = baseActivity;
                        break;
                    }
                }
            }
        } else {
            // Code 14 is thrown both for an empty list and for one holding only nulls.
            throw new BaseException(14, "sValidActivityList is EMPTY", null);
        }

        if (rootActivity == null) {
            throw new BaseException(14, "rootActivity is NULL", null);
        }
        return rootActivity;
    }

    /**
     * Returns the shared list itself, so any change by a caller alters tracking.
     */
    public static ArrayList<BaseActivity> getValidActivityList() {
        return sValidActivityList;
    }

    /**
     * get raw id
     *
     * @return raw id
     */
    public static String getRawSource() {
        // First '|' separated field of the trimmed asset, e.g. "x|y" gives "x".
        return aSource[0];
    }

    // 1--key word
    public static String getRawKeyWord() {
        String KeyWorkd = "";
        // Second field when present, otherwise an empty string.
        if (aSource.length > 1) {
            KeyWorkd = aSource[1];
        }
        return KeyWorkd;
    }

    private static String[] aSource;

    private void readSource() {
        AssetManager assetManager = getAssets();

        InputStream rawInputStream = null;
        try {
            rawInputStream = assetManager.open(SOURCE_FILE_NAME);
            String rawSource = readStringFromInputStream(rawInputStream, -1);
            String TrimSource = rawSource.trim();
            // The pipe is escaped because split takes a regular expression.
            aSource = TrimSource.split("\\|");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rawInputStream != null) {
                try {
                    rawInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addValidActivity(BaseActivity activity) {
        // An empty list means the app is going from no tracked activities to one, so syncStart
        // runs here and asyncStart in the background each time that happens.
        if (sValidActivityList == null || sValidActivityList.isEmpty()) {
            syncStart(mCurrentProcessName);
            new BaseAsyncTask<CustomContext, Void, Integer>() {
                @Override
                protected Integer doInBackground(CustomContext... params) {
                    asyncStart(mCurrentProcessName);
                    return 0;
                }
            }.execute(this);
        }
        sValidActivityList.add(activity);
        final int activityCount = sValidActivityList.size();
        // The memory check runs only once more than 10 activities are tracked.
        if (activityCount > 10) {
            new BaseAsyncTask<CustomContext, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(CustomContext... params) {
                    // With 30 MiB available the limit is 10 activities, so 11 trigger a trim; a
                    // result of 0 is raised to 1.
                    long size = calcAvailMemory() / MEM_SIZE_PER_ACTIVITY;
                    if (size == 0)
                        size = 1;
                    return activityCount >= size;
                }

                @Override
                protected void onPostExecute(Boolean trim) {
                    if (trim == null || !trim)
                        return;
                    // Finishes only the single activity right after the main activity, if any.
                    BaseActivity activity = getActivityAfterMainActivity();
                    if (activity != null)
                        activity.finish();
                }
            }.execute(this);
        }
    }

    private static long calcAvailMemory() {
        long availMemory = 0L;
        BaseApplication context = sAppContext;
        if (context != null) {
            // ActivityManager and MemoryInfo are created once and reused; without an application
            // context the result is 0.
            if (sActivityManager == null) {
                sActivityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
            }
            if (sMemoryInfo == null) {
                sMemoryInfo = new ActivityManager.MemoryInfo();
            }

            sActivityManager.getMemoryInfo(sMemoryInfo);
            availMemory = sMemoryInfo.availMem;
        }
        return availMemory;
    }

    public static void finishAllActivities() {
        List<Activity> finishedList = new ArrayList<>();
        // The list is copied and cleared first, so removeValidActivity calls during each onDestroy
        // find nothing to remove.
        finishedList.addAll(sValidActivityList);
        sValidActivityList.clear();
        // Finishes from the newest activity back to the oldest.
        for (int count = finishedList.size(); count > 0; count--) {
            finishedList.get(count - 1).finish();
        }

        finishedList.clear();
    }

    public static boolean isForeground(){
        return sIsApplicationForeground;
    }

    public static boolean isBringFromBackground(){
        return sIsApplicationBackground;
    }

    @Override
    public void onTerminate() {
        Log.v(TAG, "onTerminate");
        super.onTerminate();

        HookManager.getInstance(this).applicationOnTerminate(this);
    }

    private static final int MB_SIZE = 1024 * 1024;

    @Override
    public void onLowMemory() {
        Log.v(TAG, "onLowMemory");
        super.onLowMemory();

        List<BaseActivity> finishedList = new ArrayList<>();
        BaseActivity activity;
        // Walks from the second-newest down to index 1, keeping the newest and the root; e.g.
        // [Root, Main, A, B, Top] collects B then A.
        for (int i = sValidActivityList.size() - 2; i > 0; i--) {
            activity = sValidActivityList.get(i);
            if (activity != null) {
                // Reaching the main activity stops the walk, so nothing below it is finished.
                if (activity.getClass().getName().equals(mainActivityName)) {
                    break;
                }

                finishedList.add(activity);
            }
        }

        if (finishedList.size() <= 0) {
            return;
        }

        for (int i = 0; i < finishedList.size(); i++) {
            finishedList.get(i).finish();
        }
    }

    @Override
    public Context getAppContext() {
        return this;
    }
}
