// Stand-in for the URS sign-in SDK (com.netease.loginapi): an app-wide handler for one error type.
package com.netease.loginapi.expose;

import android.content.Context;

public interface URSErrorHandler {
    int getErrorType();

    boolean handle(Context context, URSAPI api, int errorType, int code, Object errorDescription);
}
