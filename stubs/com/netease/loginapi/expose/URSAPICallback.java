// Stand-in for the URS sign-in SDK (com.netease.loginapi): answers to one request.
package com.netease.loginapi.expose;

public interface URSAPICallback {
    void onSuccess(URSAPI api, Object response, Object tag);

    void onError(URSAPI api, int errorType, int code, Object errorDescription, Object tag);
}
