/*
 * Callback that hands a single result of type T back.
 */
package com.netease.addresspick.address.struct;

/**
 * 公共结果回调接口
 */
public interface ICommonResultCallback<T> {
    void onResult(T result);
}
