/*
 * Stand-in for a piece of the URS sign-in SDK (com.netease.loginapi / com.netease.urs), which no registry
 * serves: the sign-in service is not rebuilt; these classes do what the app's own NEConfig and
 * DeviceInfoUploader call on them.
 */
package com.netease.loginapi.expose.vo;

public class LoginOptions {
    public enum AccountType {
        UNKNOWN(0), MOBILE(1), EMAIL(2);

        public final int code;

        AccountType(int code) {
            this.code = code;
        }

        public static AccountType from(int code) {
            for (AccountType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    public final AccountType accountType;

    public LoginOptions(AccountType accountType) {
        this.accountType = accountType;
    }
}
