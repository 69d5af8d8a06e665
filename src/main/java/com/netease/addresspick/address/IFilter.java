package com.netease.addresspick.address;

/**
 * 集合过滤条件
 */
public interface IFilter<Model> {
  /**
   * @return true 保留该元素
   */
  boolean onFilter(Model entity);
}
