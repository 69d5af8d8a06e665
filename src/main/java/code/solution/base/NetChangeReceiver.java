/*
 * Keeps a static list of NetChangeListener objects and one shared broadcast receiver that reports
 * network type changes to them. startReceiver records the application context and the current
 * type, then registers for connectivity broadcasts. Each broadcast re-reads the type from
 * NetConnectivityState and notifies listeners only when it differs from the last value. LOCK
 * guards both the listener list and the stored type. stop unregisters the receiver and clears
 * sAppContext, so startReceiver can register again.
 */
package code.solution.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NetChangeReceiver {
    private static final byte[] LOCK = new byte[0]; //保护监听列表的锁
    private static List<NetChangeListener> mNetStateReceiver = new ArrayList<NetChangeListener>(); //被锁定的共享资源
    /**
     * Wraps the application context so that NetConnectivityState can be queried from the broadcast
     * callback without any caller's context.
     */
    private static CustomContext sContext;
    private static Context sAppContext = null;
    private static int mCurrentType = -1; //-1表示尚未获取网络类型
    private NetChangeReceiver() {

    }

    /**
     * 注册网络状态监听
     *
     * @param listener 监听句柄
     */
    public static void registerNetStateListener(NetChangeListener listener) {
        synchronized (LOCK) {
            NetChangeReceiver.mNetStateReceiver.add(listener);
        }
    }

    /**
     * 反注册网络状态监听
     *
     * @param listener 监听句柄
     */
    public static void unregisterNetStateListener(NetChangeListener listener) {
        synchronized (LOCK) {
            NetChangeReceiver.mNetStateReceiver.remove(listener);
        }
    }

    /**
     * Only the first call registers. Later calls are ignored until stop() clears sAppContext.
     * Both fields hold the application context, so no fragment or activity is kept here.
     */
    public synchronized static void startReceiver(CustomContext context) {
        if (sAppContext == null) {
            Context appContext = context.getAppContext().getApplicationContext();
            sContext = () -> appContext;
            sAppContext = appContext;
            // Seeding the current type means the first broadcast after start is not reported
            // unless the type has really changed.
            mCurrentType = NetConnectivityState.getInstance(context).getNetType(); // 初始化网络类型
            // 初始化广播监听
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            sAppContext.registerReceiver(MyNetChangeReceiver.getInstance(), filter);
        }

    }

    /**
     * 停止监听网络状态，反注册广播接收器
     */
    public static void stop() {
        if (sAppContext != null) {
            // Uses the same singleton instance that was registered, which unregisterReceiver
            // requires.
            sAppContext.unregisterReceiver(MyNetChangeReceiver.getInstance());
            sAppContext = null;
        }
    }

    static class MyNetChangeReceiver extends BroadcastReceiver {
        private static final String TAG = "NetChangeReceiver";
        private static MyNetChangeReceiver instance;

        /**
         * Created lazily, once, so that register and unregister always see the same object.
         */
        public synchronized static MyNetChangeReceiver getInstance() {
            if (instance == null) {
                instance = new MyNetChangeReceiver();

            }
            return instance;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "network state changed");
            int type = NetConnectivityState.getInstance(sContext).getNetType();
            NetChangeListener listener = null;
            // For example, going from Wi-Fi (1) to no network (0) notifies every listener with 0,
            // while repeated broadcasts that still read 0 are ignored.
            if (type != mCurrentType) {
                synchronized (LOCK) {
                    for (Iterator<NetChangeListener> iterator = NetChangeReceiver.mNetStateReceiver.iterator();
                         iterator.hasNext(); ) {
                        listener = iterator.next();
                        listener.onNetStateChanged(type);
                    }
                    mCurrentType = type;
                }
            }
        }
    }

}
