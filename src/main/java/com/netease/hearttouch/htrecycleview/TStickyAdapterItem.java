package com.netease.hearttouch.htrecycleview;

/**
 * 带头部组的Adapter Item类标识
 *
 */
public interface TStickyAdapterItem<T> extends TAdapterItem<T> {
}
