/*
 * Lazily created singleton that reads the active network from ConnectivityManager and reduces it
 * to one integer code. getNetType returns NET_NONE (0) when there is no manager or no connected
 * network, NET_WIFI (1) for Wi-Fi, and 2, 3 or 4 for mobile generations via getNetworkClass. It
 * returns NET_OTHER (999) for any other connected type. isNetAvailable builds on that code.
 */
package code.solution.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetConnectivityState {
    /**
     * Returned for mobile networks; each value equals the generation number in its name, e.g.
     * NET_3G is 3.
     */
    private static final int NET_2G = 2;
    private static final int NET_3G = 3;
    private static final int NET_4G = 4;

    public static final int NET_CM_2G = 21;
    public static final int NET_CU_2G = 22;
    public static final int NET_CT_2G = 23;
    public static final int NET_CM_3G = 31;
    public static final int NET_CU_3G = 32;
    public static final int NET_CT_3G = 33;
    public static final int NET_CM_4G = 41;
    public static final int NET_CU_4G = 42;
    public static final int NET_CT_4G = 43;

    public static final int NET_WIFI = 1;
    public static final int NET_NONE = 0;
    private static final int NET_OTHER = 999;
    /**
     * Null when the service lookup fails, in which case getNetType always reports NET_NONE.
     */
    private ConnectivityManager mManager;
    private TelephonyManager mTelManager;
    private static NetConnectivityState sInstance;

    private NetConnectivityState(Context context) {
        mManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 获取对象
     */
    public static NetConnectivityState getInstance(CustomContext context) {
        if (sInstance == null) {
            sInstance = new NetConnectivityState(context.getAppContext());
        }
        return sInstance;
    }

    /**
     * 判定当前网络是否可用
     */
    public boolean isNetAvailable() {
        // Any connected network counts, including the NET_OTHER code 999.
        return getNetType() != NET_NONE;
    }

    /**
     * 获取网络类型
     */
    public int getNetType() {
        if (mManager != null) {
            NetworkInfo activeNet = null;
            try {
                activeNet = mManager.getActiveNetworkInfo();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // The active network must be connected, not merely available.
            if (activeNet != null && activeNet.isConnected()) {
                int defType = activeNet.getType();
                if (defType == ConnectivityManager.TYPE_WIFI) {
                    return NET_WIFI;
                } else if (defType == ConnectivityManager.TYPE_MOBILE) {
                    // For mobile networks, the subtype, a TelephonyManager network type, decides
                    // the generation.
                    defType = activeNet.getSubtype();
                    return getNetworkClass(defType);
                } else {
                    return NET_OTHER;
                }
            } else {
                return NET_NONE;
            }
        } else {
            return NET_NONE;
        }
    }

    /**
     * 将移动网络子类型归类为2G/3G/4G
     */
    private static int getNetworkClass(int networkType) {
        // Example: NETWORK_TYPE_LTE gives 4 and NETWORK_TYPE_HSPA gives 3; a subtype not listed
        // here, including NETWORK_TYPE_UNKNOWN, falls through to 2.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NET_4G;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NET_3G;

            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NET_2G;
        }
        return NET_2G;
    }

    /**
     * Mutable pair of a main and a sub network type; as a non-static inner class, each instance
     * needs an enclosing NetConnectivityState.
     */
    public class NetStatus {
        int mainType;
        int subType;

        public NetStatus(int mainType, int subType) {
            super();
            this.mainType = mainType;
            this.subType = subType;
        }

        public int getMainType() {
            return mainType;
        }

        public void setMainType(int mainType) {
            this.mainType = mainType;
        }

        public int getSubType() {
            return subType;
        }

        public void setSubType(int subType) {
            this.subType = subType;
        }
    }
}
