/*
 * Callback reporting a T result, or a failure code and message.
 */
package com.netease.addresspick.address.struct;

public interface ISuccessFailCallback<T> {
    void onSuccess(T result);

    void onFailed(int code, String message);
}
