/*
 * Static entry point that builds and holds the single ProxyClient for the push connection. init
 * must run first. It configures the client with the host, callbacks, custom notification handler,
 * DNS handler and logger, then subscribes to broadcast topics. It adds "noti" on MIUI or EMUI
 * devices where the vendor provider is available. bindUid, isUidEqual and bindTag build
 * identifiers from the static ENV, APP_NAME, PLATFORM, APP_VERSION and APP_SOURCE fields, so those
 * must be set before these calls. Vendor detection reads system properties by running getprop in a
 * child process.
 */
package code.solution.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.yy.httpproxy.Config;
import com.yy.httpproxy.ProxyClient;
import com.yy.httpproxy.service.DefaultDnsHandler;
import com.yy.httpproxy.service.ForegroundService;
import com.yy.httpproxy.subscribe.PushCallback;
import com.yy.httpproxy.thirdparty.HuaweiProvider;
import com.yy.httpproxy.thirdparty.XiaomiProvider;
import com.yy.httpproxy.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PushManager {
    private static final String TAG = PushManager.class.getSimpleName();
    /**
     * These values are read at each call to bindUid, isUidEqual and bindTag, not captured at init.
     */
    public static String ENV = "";
    public static String APP_NAME = "";
    public static String PLATFORM = "android";
    public static String APP_VERSION = "";
    public static String APP_SOURCE = "";

    /**
     * Stays null until init runs. bindUid, unbindUid and getPushId check for null, while bindTag
     * requires init to have run.
     */
    public static ProxyClient sClient;

    public static void init(final Context context, Class<? extends Logger> clazz, PushCallback pushCallback, String pushHost) {
        Log.d(TAG, "init");
        // On Android O and later the library's ForegroundService component is disabled without
        // killing the app. Any failure is printed and init continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                context.getPackageManager().setComponentEnabledSetting(
                        new ComponentName(context, ForegroundService.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        Config config = new Config(context)
                .setHost(pushHost)
                .setConnectCallback(new ConnectCallback())
                .setPushCallback(pushCallback)
                .setNotificationHandler(CustomNotificationHandler.class)
                .setDnsHandler(DefaultDnsHandler.class)
                .setLogger(clazz);
        sClient = new ProxyClient(config);
        // Only devices with an available vendor provider subscribe to "noti", while every device
        // subscribes to "event".
        if (isMIUI() && XiaomiProvider.available(context)) {
            sClient.subscribeBroadcast("noti");
        }
        if (isHuaWei() && HuaweiProvider.available(context)) {
            sClient.subscribeBroadcast("noti");
        }
        sClient.subscribeBroadcast("event");
    }

    public static void bindUid(long uid) {
        Map<String, String> params = new HashMap<>();
        // For example, ENV "dev", APP_NAME "shop" and uid 42 give the token "dev_shop_42".
        String token = PushManager.ENV + "_" + PushManager.APP_NAME
                + "_" + uid;
        params.put("uid", token);
        if (sClient != null) {
            sClient.bindUid(params);
        }
    }

    /**
     * Rebuilds the same token bindUid would send for bindUid and compares it with the given
     * string. A null uid yields false.
     */
    public static boolean isUidEqual(String uid, long bindUid) {
        String newToken = PushManager.ENV + "_" + PushManager.APP_NAME
                + "_" + bindUid;

        return newToken.equals(uid);
    }

    public static void bindTag() {
        // Because tags form a set, equal values collapse; if APP_VERSION equals APP_SOURCE, only
        // three tags are sent.
        Set<String> tags = new HashSet<>();
        tags.add(PushManager.ENV + "_" + PushManager.APP_NAME);
        tags.add(PushManager.ENV + "_" + PushManager.APP_NAME + "_" + PushManager.PLATFORM);// 环境_appName_平台
        tags.add(PushManager.APP_VERSION);
        tags.add(PushManager.APP_SOURCE);
        sClient.setTags(tags);
    }

    public static void unbindUid() {
        if (sClient != null) {
            sClient.unbindUid();
        }
    }

    /**
     * A non-empty ro.miui.ui.version.name marks MIUI. If getprop fails, the exception is printed
     * and the empty default means not MIUI.
     */
    private static boolean isMIUI() {
        String ver = "";
        try {
            ver = getSystemProperty("ro.miui.ui.version.name");
        } catch (Exception e) { //非MIUI系统
            e.printStackTrace();
        }
        // readLine gives null when getprop prints nothing, and TextUtils.isEmpty treats null as
        // empty.
        return !TextUtils.isEmpty(ver);
    }

    /**
     * Same check as isMIUI, using the EMUI version property.
     */
    private static boolean isHuaWei() {
        String ver = "";
        try {
            ver = getSystemProperty("ro.build.version.emui");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(ver);
    }

    public static String getPushId() {
        // Returns an empty string before init.
        return sClient != null ? sClient.getPushId() : "";
    }

    /**
     * 获取系统属性
     */
    private static String getSystemProperty(String propName) throws Exception {
        if (propName == null || propName.equals("")) {
            throw new Exception("propName can not be NULL or EMPTY string");
        }
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            // Runs getprop in a child process and keeps only the first line of its output.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (Exception e) {
            // Every failure is rethrown as a plain Exception, which the vendor checks treat as the
            // property being absent.
            throw new Exception("unknow exception");
        } finally {
            // The process is destroyed and the reader closed on every path. Closing the already
            // closed BufferedReader again has no effect.
            if (p != null) {
                p.destroy();
            }
            if (input != null) {
                input.close();
            }
        }
        return line;
    }
}
