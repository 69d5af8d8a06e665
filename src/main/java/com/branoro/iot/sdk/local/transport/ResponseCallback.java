package com.branoro.iot.sdk.local.transport;

/**
 * Receives the result of a submitted Request2 on a pool thread.
 */
public abstract class ResponseCallback {
    public void onResult(Request2 request, ResponseResult result) {
        onResponse(request, result);
    }

    protected abstract void onResponse(Request2 request, ResponseResult result);
}
