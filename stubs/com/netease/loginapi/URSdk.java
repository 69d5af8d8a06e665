// Stand-in for the URS sign-in SDK (com.netease.loginapi.URSdk). The sign-in service isn't
// rebuilt: this answers in memory through the same callbacks. An SMS code is issued per mobile
// number (11 digits starting with 1) and is the system property "urs.sms.code" when set, else six
// random digits; smsCodeFor(mobile) reads the code last issued, as the phone would. Verifying the
// right code signs in (id, token and user name go to NEConfig) and uses the code up; a wrong code
// answers 413. Mail sign-in accepts the accounts put by addMailAccount: an unknown one answers 420,
// a wrong password 460. Logout clears NEConfig's sign-in data.
package com.netease.loginapi;

import android.content.Context;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSAPIs;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.vo.LoginOptions;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class URSdk {
    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    private static final Map<String, String> MAIL_ACCOUNTS = new ConcurrentHashMap<>();
    private static final List<URSErrorHandler> HANDLERS = new CopyOnWriteArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private URSdk() {
    }

    public static void createAPI(Context context, String product, String serverPublicKey, String clientPrivateKey) {
        // The stored sign-in values are encrypted with a key of the product's.
        SdkEnvironment.getInstance().setup(context, product == null ? "urs" : product);
        if (product != null) {
            NEConfig.setProduct(product);
        }
    }

    public static void addGlobalErrorHandler(URSErrorHandler handler) {
        HANDLERS.add(handler);
    }

    public static String smsCodeFor(String mobile) {
        return SMS_CODES.get(mobile);
    }

    public static void addMailAccount(String mail, String password) {
        MAIL_ACCOUNTS.put(mail, password);
    }

    public static Builder customize(Object tag) {
        return new Builder(null);
    }

    public static URSAPIs attach(URSAPICallback callback) {
        return new Builder(callback).build();
    }

    public static final class Builder {
        private final URSAPICallback callback;

        Builder(URSAPICallback callback) {
            this.callback = callback;
        }

        public URSAPIs build() {
            return new Api(callback);
        }
    }

    private static final class Api implements URSAPIs {
        private final URSAPICallback callback;

        Api(URSAPICallback callback) {
            this.callback = callback;
        }

        private void ok(URSAPI api) {
            if (callback != null) {
                callback.onSuccess(api, null, null);
            }
        }

        private void fail(URSAPI api, int code, String description) {
            if (callback != null) {
                callback.onError(api, 0, code, description, null);
            }
        }

        private void signIn(String userName) {
            NEConfig.setId(UUID.randomUUID().toString());
            NEConfig.setToken(UUID.randomUUID().toString());
            NEConfig.setUserName(userName);
        }

        @Override
        public void requestInitMobApp() {
            ok(URSAPI.SDK_INIT);
        }

        @Override
        public void aquireSmsCode(String mobile) {
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                fail(URSAPI.AQUIRE_SMS_CODE, 401, "手机号格式错误");
                return;
            }
            String code = System.getProperty("urs.sms.code");
            if (code == null || code.isEmpty()) {
                code = String.valueOf(100000 + RANDOM.nextInt(900000));
            }
            SMS_CODES.put(mobile, code);
            ok(URSAPI.AQUIRE_SMS_CODE);
        }

        @Override
        public void vertifySmsCode(String mobile, String code, LoginOptions options) {
            String issued = SMS_CODES.get(mobile);
            if (issued == null || !issued.equals(code)) {
                fail(URSAPI.VERTIFY_SMS_CODE, 413, null);
                return;
            }
            SMS_CODES.remove(mobile);
            NEConfig.setMobile(mobile);
            signIn(mobile);
            ok(URSAPI.VERTIFY_SMS_CODE);
        }

        @Override
        public void requestURSLogin(String account, String password, LoginOptions options) {
            String known = account == null ? null : MAIL_ACCOUNTS.get(account);
            if (known == null) {
                fail(URSAPI.URS_LOGIN, 420, "用户不存在");
            } else if (!known.equals(password)) {
                fail(URSAPI.URS_LOGIN, 460, "密码错误");
            } else {
                signIn(account);
                ok(URSAPI.URS_LOGIN);
            }
        }

        @Override
        public void requestLogout() {
            NEConfig.clearLoginData();
            ok(URSAPI.LOGOUT);
        }
    }
}
