package com.netease.hearttouch.htrecycleview;

/**
 * ViewHolder中的数据类
 *
 */
public interface TAdapterItem<T> {
    /**
     * id标识
     */
    int getId();

    /**
     * 获取数据
     */
    T getDataModel();

    /**
     * ViewHolder种类标识
     */
    int getViewType();
}
