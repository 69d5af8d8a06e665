/*
 * Stand-in for a piece of the URS sign-in SDK (com.netease.loginapi / com.netease.urs), which no registry
 * serves: the sign-in service is not rebuilt; these classes do what the app's own NEConfig and
 * DeviceInfoUploader call on them.
 */
package com.netease.loginapi.expose;

public class URSException extends RuntimeException {
    private final int code;

    public URSException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public static URSException ofRuntime(int code, String message) {
        return new URSException(code, message, null);
    }

    public static URSException from(Throwable throwable) {
        if (throwable instanceof URSException) {
            return (URSException) throwable;
        }
        return new URSException(-1, String.valueOf(throwable), throwable);
    }

    public int getCode() {
        return code;
    }
}
