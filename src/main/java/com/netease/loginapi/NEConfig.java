/*
 * Keeps the SDK's configuration and login state in two layers: an in-memory ConcurrentHashMap and
 * a private SharedPreferences file named NELoginConfig. Persistent values go through storeValue,
 * which encrypts keys listed in ENCRYPTED_KEYS with the AES key from SdkEnvironment and writes the
 * same text to both layers. getValue reads the cache first, falls back to preferences, and
 * decrypts hex-looking values of encrypted keys. The product name, the server and client keys and
 * the coordinates are only cached through cacheValue and are lost when the process ends. reset,
 * resetInitState and clearLoginData remove groups of keys from both layers.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions.AccountType;
import com.netease.loginapi.library.exception.CryptoException;
import com.netease.loginapi.util.AesUtils;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.Trace;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * 保存一系统静态数据变量
 *
 */
public class NEConfig {

    /**
     * Turned on by openSdkDebug; nothing in this class turns it off.
     */
    public static boolean SDK_DEBUG;

    /**
     * 自定义产品名 用于http请求的设备信息
     */
    private static final String KEY_PRODUCT = "product";

    /**
     * 服务器公钥
     */
    private static final String KEY_SERVER_PUBLIC_KEY = "server_public_key";

    /**
     * 客户端私钥
     */
    private static final String KEY_CLIENT_PRIVATE_KEY = "client_private_key";

    /**
     * id和key是初始化时的标识
     *
     * @see #needMobInit()
     */
    private static final String KEY_ID = "id";
    private static final String KEY_KEY = "key";


    /**
     * 登录数据
     *
     * @see #clearLoginData()
     */
    private static final String KEY_APPSID = "appsid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_FLAG_PASS = "flag_pass";
    private static final String KEY_SSN = "ssn";


    //用户名
    private static final String KEY_USERNAME = "username";


    private static final String KEY_ACCOUNT_TYPE = "_k_accounttype";

    // 保存初始化方式的值(1:老方式，2:新方式)
    private static final String KEY_INIT_WAY = "init_way";

    /**
     * 旧API初始化的方式
     *
     * @see NEConfig#oldInitDone()
     */
    public static final int OLD_INIT_WAY = 1;
    /**
     * 新API初始化的方式
     *
     * @see NEConfig#newInitDone()
     */
    public static final int NEW_INIT_WAY = 2;

    private static final String KEY_LONGITUDE = "_key_longitude";
    private static final String KEY_LATITUDE = "_key_latitude";


    /**
     * Holds values as strings; for encrypted keys it holds the ciphertext, so a read from either
     * layer goes through the same decryption.
     */
    private static final ConcurrentHashMap<String, Object> CACHE = new ConcurrentHashMap<String, Object>();

    private static final String PREFS_NAME = "NELoginConfig";
    /**
     * setHost replaces both hosts with the same string.
     */
    public static String HOST = "http://sdk.login.example";
    public static String HTTPS_HOST = "https://sdk.login.example";

    public static final int SDK_VERSION_CODE = 18052501;
    public static final String SDK_VERSION = "2.1.9";

    /**
     * Hard-wired to return true regardless of any setting.
     */
    public static boolean https() {
        return true;
    }

    static SharedPreferences getPreferences() {
        // Requires SdkEnvironment to hold a context; every write and every read that misses the
        // cache goes through here.
        return SdkEnvironment.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context
                .MODE_PRIVATE);
    }

    static String getValue(String key) {
        Object value = CACHE.get(key);
        String toret = null;
        if (value != null) {
            toret = value.toString();
        } else {
            // A cache miss reads preferences but does not fill the cache, so the next miss reads
            // them again.
            toret = getPreferences().getString(key, null);
        }
        if (toret != null) {
            if (isEncrypted(key)) {
                try {
                    // An empty AES key is a runtime error thrown to the caller, but only when a
                    // value is actually stored for an encrypted key.
                    String key$ = SdkEnvironment.getInstance().getAesKey();
                    if (TextUtils.isEmpty(key$)) {
                        throw URSException.ofRuntime(-1, "AES KEY IS EMPTY");
                    }
                    // 非十六进制的值视为未加密数据，直接返回
                    if (toret != null && isHex(toret)) {
                        toret = AesUtils.decrypt(toret, key$);
                    }
                } catch (CryptoException e) {
                    // For KEY_USERNAME, a plain value such as abc123 looks hex, so decryption is
                    // tried; if that throws CryptoException the raw text is returned, while any
                    // other encrypted key returns null in the same case.
                    return Commons.inArray(key, PLAIN_TEXT_KEYS) ? toret : null;
                } catch (URSException e) {
                    throw e;
                } catch (Exception e) {
                    // Any other failure yields null, as if the key were unset.
                    return null;
                }
            }
        }
        return toret;
    }

    private static void cacheValue(String key, Object value) {
        if (key != null && value != null) {
            // Stores toString, so a Double 120.5 is kept as 120.5 text; a null key or value is
            // ignored and any previous entry stays.
            CACHE.put(key, value.toString());
        }
    }

    private synchronized static void storeValue(String key, String value) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        if (isEncrypted(key)) {
            try {
                // An encryption failure is logged and the method returns before touching either
                // layer, so the previous value remains.
                value = AesUtils.encrypt(value, SdkEnvironment.getInstance().getAesKey());
            } catch (Exception e) {
                NELog.e(TAG, "store " + key + " fail: " + NELog.stackWriter(e));
                return;
            }
        }
        if (value != null) {
            // The cache gets the same, possibly encrypted, text that goes to preferences.
            CACHE.put(key, value);
        } else {
            CACHE.remove(key);
        }
        editor.putString(key, value);
        commitEditor(editor);
    }

    private static boolean commitEditor(SharedPreferences.Editor editor) {
        // apply queues an asynchronous write and reports nothing, so true here only means the
        // write was queued; commit is the blocking fallback for older API levels.
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
            return true;
        } else {
            return editor.commit();
        }
    }

    private synchronized static boolean removeKeys(SharedPreferences prefs, String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        // Cache entries are dropped only after commitEditor reports success, which with apply is
        // always the case.
        if (commitEditor(editor)) {
            for (String key : keys) {
                CACHE.remove(key);
            }
            return true;
        }
        return false;
    }

    private static <T> T getCached(String key) {
        // Unchecked cast: entries are strings, so asking for another type fails with
        // ClassCastException where the result is used.
        return (T) CACHE.get(key);
    }

    private static boolean isHex(String text) {
        try {
            // At least one hex digit is required, so an empty string counts as not hex and
            // getValue returns it unchanged.
            return Pattern.compile("([0-9a-fA-F])+").matcher(text)
                    .matches();
        } catch (Throwable e) {
            // If matching throws, the value is treated as hex and decryption is attempted.
            return true;
        }
    }

    private static boolean isEncrypted(String key) {
        return Commons.inArray(key, ENCRYPTED_KEYS);
    }

    /**
     * 解密失败时仍可按明文返回的数据
     */
    static final String[] PLAIN_TEXT_KEYS = {
            KEY_USERNAME,
    };

    /**
     * Keys encrypted by storeValue and decrypted by getValue; the cache-only keys in this list are
     * read with getCached and so skip decryption.
     */
    static final String[] ENCRYPTED_KEYS = {
            KEY_ID,
            KEY_KEY,
            KEY_APPSID,
            KEY_TOKEN,
            KEY_SERVER_PUBLIC_KEY,
            KEY_CLIENT_PRIVATE_KEY,
            KEY_SSN,
            KEY_USERNAME,
    };

    private static final String TAG = NEConfig.class.getSimpleName();


    /**
     * 重置配置
     *
     * @hide
     */
    public static void reset() {
        // Clears initialization and key material, then login data too; cache-only values such as
        // the product name are dropped from the cache as well.
        removeKeys(getPreferences(),
                KEY_PRODUCT,
                KEY_CLIENT_PRIVATE_KEY,
                KEY_SERVER_PUBLIC_KEY,
                KEY_INIT_WAY,
                KEY_ID,
                KEY_KEY,
                // 清理密钥
                "URSRSK_0"
        );
        clearLoginData();
    }

    /**
     * 重置初始化状态
     *
     * @hide
     */
    public static void resetInitState() {
        removeKeys(getPreferences(),
                KEY_INIT_WAY,
                KEY_ID,
                KEY_KEY
        );
    }

    /**
     * 检查是否已经初始化
     */
    public static boolean checkIfInit(int initWay) {
        // Needs the recorded way to match and both id and key to be non-empty; after newInitDone
        // with id and key set, checkIfInit(NEW_INIT_WAY) is true and checkIfInit(OLD_INIT_WAY) is
        // false.
        return getInitWay() == initWay && !TextUtils.isEmpty(getValue(KEY_ID)) && !TextUtils.isEmpty(getValue
                (KEY_KEY));
    }

    /**
     * 清除登录数据
     *
     * @hide
     */
    public static void clearLoginData() {
        removeKeys(getPreferences(),
                KEY_APPSID, KEY_TOKEN, KEY_MOBILE, KEY_FLAG_PASS,
                KEY_USERNAME,
                KEY_SSN
        );
    }

    /**
     * 设置自定义产品名
     *
     * @hide
     */
    public static void setProduct(String product) {
        // Cache only; the product name is not persisted.
        cacheValue(NEConfig.KEY_PRODUCT, product);
    }

    /**
     * 记录老的初始化方式
     */
    public static void oldInitDone() {
        storeValue(KEY_INIT_WAY, String.valueOf(OLD_INIT_WAY));
    }

    /**
     * 记录新的初始化方式
     */
    public static void newInitDone() {
        storeValue(KEY_INIT_WAY, String.valueOf(NEW_INIT_WAY));
    }

    /**
     * 设置id
     *
     * @hide
     */
    public static void setId(String id) {
        storeValue(NEConfig.KEY_ID, id);
    }

    /**
     * 获取setId中的id值
     *
     * @hide
     */
    public static String getId() {
        return getValue(NEConfig.KEY_ID);
    }

    /**
     * 设置key
     *
     * @hide
     */
    public static void setKey(String key) {
        storeValue(NEConfig.KEY_KEY, key);
    }

    /**
     * 获取setKey中的key值
     *
     * @hide
     */
    public static String getKey() {
        return getValue(NEConfig.KEY_KEY);
    }

    /**
     * 获取初始化方式
     *
     * @hide
     */
    public static int getInitWay() {
        // Passes 0 as the fallback for a missing value, which matches neither OLD_INIT_WAY nor
        // NEW_INIT_WAY.
        return Commons.asInt(getValue(NEConfig.KEY_INIT_WAY), 0);
    }


    /**
     * 旧的初始方式
     *
     * @hide
     */
    @Deprecated
    public static boolean needMobInit() {
        // Tests only for null, so an empty stored id or key counts as initialized here, unlike in
        // checkIfInit.
        boolean needInit = (getValue(KEY_ID) == null);
        needInit = needInit || (getValue(KEY_KEY) == null);
        return needInit;
    }

    /**
     * 是否开启Debug日志
     *
     * @param debug true/false 开启/关闭
     */
    public static void setDebug(boolean debug) {
        Trace.setLogLevel(debug, 10);
    }

    /**
     * 敏感Debug日志开关
     *
     * @hide
     */

    public static void openSdkDebug() {
        SDK_DEBUG = true;
    }

    public static void setFlagPass(String flagPass) {
        storeValue(KEY_FLAG_PASS, flagPass);
    }

    public static String getFlagPass() {
        return getValue(KEY_FLAG_PASS);
    }

    /**
     * 手机号
     */
    public static void setMobile(String mobileNumber) {
        // A null number is logged and skipped, leaving any stored mobile in place; clearLoginData
        // is what removes it.
        if (mobileNumber == null) {
            NELog.d(TAG, "mobileNumber null");
        } else {
            storeValue(KEY_MOBILE, mobileNumber);
        }
    }

    public static String getMobile() {
        return getValue(KEY_MOBILE);
    }

    /**
     * 用户名
     */
    public static void setUserName(String userName) {
        storeValue(KEY_USERNAME, userName);
    }

    public static String getUserName() {
        return getValue(KEY_USERNAME);
    }


    /**
     * 设置SSN
     *
     * @hide
     */
    public static void setSSN(String ssn) {
        storeValue(KEY_SSN, ssn);
    }

    /**
     * 获取SSN
     *
     * @hide
     */
    public static String getSSN() {
        return getValue(KEY_SSN);
    }


    /**
     * 服务器公钥
     */
    public static void setURSServerPublicKey(String ursServerPublicKey) {
        // Cached only and read back with getCached, so it is never encrypted or persisted even
        // though it is listed in ENCRYPTED_KEYS.
        cacheValue(NEConfig.KEY_SERVER_PUBLIC_KEY, ursServerPublicKey);
    }

    public static String getURSServerPublicKey() {
        return (String) getCached(NEConfig.KEY_SERVER_PUBLIC_KEY);
    }

    /**
     * 客户端私钥
     */
    public static void setURSClientPrivateKey(String ursClientPrivateKey) {
        cacheValue(NEConfig.KEY_CLIENT_PRIVATE_KEY, ursClientPrivateKey);
    }

    public static String getURSClientPrivateKey() {
        return (String) getCached(NEConfig.KEY_CLIENT_PRIVATE_KEY);
    }

    /**
     * 获取登录自定义产品名
     */
    public static String getProduct() {
        return (String) getCached(NEConfig.KEY_PRODUCT);
    }

    public static void setToken(String token) {
        storeValue(NEConfig.KEY_TOKEN, token);
    }

    /**
     * 获取token
     */
    public static String getToken() {
        return getValue(KEY_TOKEN);
    }


    public static void setCoordinates(double longitude, double latitude) {
        // Cached only; each double is kept as its decimal text, and the getters below parse it
        // back.
        cacheValue(KEY_LONGITUDE, longitude);
        cacheValue(KEY_LATITUDE, latitude);
    }

    // 缓存中保存的是字符串，需要转换回Double
    public static Double getLatitude() {
        Object value = getCached(KEY_LATITUDE);
        return value != null ? Double.valueOf(value.toString()) : null;
    }

    public static Double getLongitude() {
        Object value = getCached(KEY_LONGITUDE);
        return value != null ? Double.valueOf(value.toString()) : null;
    }


    /**
     * 关闭sdk的定位
     * <p>
     * 本方法已弃用
     *
     * @deprecated this method does nothing
     */
    @Deprecated
    public static void closeSdkLocation() {


    }

    public static void setHost(String host) {
        HOST = host;
        // Both hosts get the same value, including whatever scheme the caller puts in it.
        HTTPS_HOST = host;
    }


    /**
     * 设置账号类型
     *
     * @hide
     */
    public static void setAccountType(AccountType accountType) {
        // Persisted as the decimal text of the account type's code.
        storeValue(NEConfig.KEY_ACCOUNT_TYPE, accountType.code + "");
    }

    /**
     * 获取账号类型
     */
    public static AccountType getAccountType() {
        String accountType = getValue(NEConfig.KEY_ACCOUNT_TYPE);
        // Nothing stored maps to UNKNOWN; otherwise the parsed code, with 0 as the fallback, goes
        // to AccountType.from.
        if (TextUtils.isEmpty(accountType)) {
            return AccountType.UNKNOWN;
        } else {
            return AccountType.from(Commons.asInt(accountType, 0));
        }
    }


    /**
     * 根据SSN识别账号类型
     */
    public static AccountType getAccountTypeBySsn(String ssn) {
        if (!TextUtils.isEmpty(ssn)) {
            // Case-insensitive prefix test: YD.abc gives MOBILE, and any other non-empty value
            // gives EMAIL.
            return ssn.toLowerCase().startsWith("yd.") ? AccountType.MOBILE : AccountType.EMAIL;
        } else {
            return AccountType.UNKNOWN;
        }
    }

    /**
     * 根据token识别账号类型
     */
    public static AccountType getAccountTypeByToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            // Same rule as getAccountTypeBySsn but with an underscore: yd_abc gives MOBILE, while
            // yd.abc gives EMAIL.
            return token.toLowerCase().startsWith("yd_") ? AccountType.MOBILE : AccountType.EMAIL;
        } else {
            return AccountType.UNKNOWN;
        }
    }
}
