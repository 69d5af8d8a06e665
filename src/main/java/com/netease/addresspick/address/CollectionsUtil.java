package com.netease.addresspick.address;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <b>note</b>: 集合的工具类
 */
@SuppressWarnings({"unused", "WeakerAccess", "SameParameterValue"})
public class CollectionsUtil {

  /**
   * 判断collection非空，否则返回新的ArrayList
   *
   * @return 非空的collection
   */
  public static <T> Collection<T> notNull(Collection<T> templateCollection) {
    // A non-null argument is returned as is, so writes go to the caller's collection.
    if (templateCollection == null) {
      return new ArrayList<>();
    } else {
      return templateCollection;
    }
  }

  /**
   * 取出第一个元素
   *
   * @param collection 集合
   * @return first item
   */
  public static <T> T firstItem(Collection<T> collection) {
    T temp = null;
    if (collection == null) {
      return null;
    }
    // Iteration order decides which item is first. An empty collection gives null.
    for (T item : collection) {
      temp = item;
      break;
    }
    return temp;
  }

  /**
   * 取出第一个元素
   *
   * @param collection 集合
   * @return first item
   */
  public static <T> T firstItem(T[] collection) {
    // Null array, empty array and a null first element all give null.
    T temp = null;
    if (collection == null) {
      return null;
    }

    if (collection.length > 0) {
      temp = collection[0];
    }
    return temp;
  }

  /**
   * 取出最后一个元素
   *
   * @param collection 集合
   * @return last item
   */
  public static <T> T lastItem(List<T> collection) {
    if (collection == null || collection.isEmpty()) return null;

      return collection.get(collection.size() -1);


  }

  /**
   * 取出最后一个元素
   *
   * @param collection 集合
   * @return last item
   */
  public static <T> T lastItem(T[] collection) {
    if (collection == null || collection.length == 0) return null;

      return collection[collection.length - 1];


  }

  /**
   * 找到集合中第一个匹配的索引值
   *
   * @param item       匹配的元素
   * @param collection 集合
   * @param <T>        template
   * @return index -1 为没有找到
   */
  public static <T> int firstIndexOf(T item, T[] collection) {
    // item and the array must be non-null. equals is called on item, so null entries never match.
    int index = 0;
    for (T entry : collection) {
      if (item.equals(entry)) {
        return index;
      }
      index++;
    }
    return -1;
  }

  /**
   * 找到集合中第一个匹配的索引值
   *
   * @param item       匹配的元素
   * @param collection 集合
   * @param <T>        template
   * @return index -1 为没有找到
   */
  public static <T> int firstIndexOf(T item, Collection<T> collection) {
    int index = 0;
    for (T entry : collection) {
      if (item.equals(entry)) {
        return index;
      }
      index++;
    }
    return -1;
  }

  /**
   * 找到集合中第一个匹配的索引值
   */
  public static <T> int firstIndexOf(T item, Collection<T> collection,
                                     Comparator<T> comparator) {
    // The comparator decides the match, so a null item is allowed if the comparator accepts it.
    int index = 0;
    for (T entry : collection) {
      if (comparator.compare(item, entry) == 0) {
        return index;
      }
      index++;
    }
    return -1;
  }

  /**
   * 找到集合中第后一个匹配的索引值
   *
   * @param item       匹配的元素
   * @param collection 集合
   * @param <T>        template
   * @return index -1 为没有找到
   */
  public static <T> int lastIndexOf(T item, Collection<T> collection) {
    // Scans the whole collection and keeps the last match, e.g. a in [a, b, a] gives 2.
    int result = -1;
    int index = 0;
    for (T entry : collection) {
      if (item.equals(entry)) {
        result = index;
      }
      index++;
    }
    return result;
  }


  /**
   * 找到集合中第后一个匹配的索引值
   */
  public static <T> int lastIndexOf(T item, Collection<T> collection,
                                    Comparator<T> comparator) {
    int result = -1;
    int index = 0;
    for (T entry : collection) {
      if (comparator.compare(item, entry) == 0) {
        result = index;
      }
      index++;
    }
    return result;
  }

  /**
   * 判断Map 是否为空
   *
   * @param map Map
   * @return true map为空
   */
  public static <K, V> boolean isEmpty(Map<K, V> map) {
    return map == null || map.isEmpty();
  }

  /**
   * 判断 集合是否为空
   */
  public static <T> boolean isEmpty(Collection<T> collection) {
    return collection == null || collection.size() == 0;
  }

  /**
   * 判断 数组是否为空
   */
  public static <T> boolean isEmpty(T[] collection) {
    return collection == null || collection.length == 0;
  }

  /**
   * 求集合的大小
   *
   * @param collection 集合
   * @param <T>        template
   * @return 集合的大小
   */
  public static <T> int size(Collection<T> collection) {
    return collection == null ? 0 : collection.size();
  }

  /**
   * 数组转集合方法
   *
   * @param array array
   */
  public static <T> List<T> newList(final T[] array) {
    List<T> list = new ArrayList<>();
    if (array != null) {
      for (final T data : array) {
        list.add(data);
      }
    }
    return list;
  }

  /**
   * 转换为ArrayList
   */
  public static <E, T extends E> ArrayList<E> newArrayList(final Collection<T> array) {
    // Unlike newList, a null argument throws instead of giving an empty list.
    final ArrayList<E> strings = new ArrayList<>();
    for (final T data : array) {
      strings.add(data);
    }
    return strings;
  }

  /**
   * 转换为ArrayList
   */
  public static <E, T extends E> ArrayList<E> newArrayList(final T... array) {
    // No arguments give an empty list. A null array argument throws.
    final ArrayList<E> strings = new ArrayList<>();
    for (final T data : array) {
      strings.add(data);
    }
    return strings;
  }

  /**
   * 转换为SparseArray To ArrayList
   */
  public static <E, T extends E> ArrayList<E> newArrayList(SparseArray<T> sparseArray) {
    // Values keep the SparseArray's ascending key order, and the keys are dropped.
    final ArrayList<E> strings = new ArrayList<>();
    int size = sparseArray.size();
    for (int i = 0; i < size; i++) {
      strings.add(sparseArray.valueAt(i));
    }
    return strings;
  }

  public static <T> String toString(Collection<T> collection){
    return toString(collection,null);
  }

  /**
   * 将集合转化为字符串
   * @param collection 集合
   * @param split split
   * @param <T> template
   *
   * @return String
   */
  public static <T> String toString(Collection<T> collection, String split) {
    // Null or empty gives "", never null.
    if (isEmpty(collection)) {
      return "";
    }
    StringBuilder stringBuilder = new StringBuilder();
    // Null and "" both mean no separator, e.g. [1, 2] gives "12", and with "," gives "1,2".
    boolean isSplitEmpty = TextUtils.isEmpty(split);
    for (T data : collection) {
      stringBuilder.append(data.toString());
      if (!isSplitEmpty) {
        stringBuilder.append(split);
      }
    }
    //去掉最后一个分割符号
    if (!isSplitEmpty && stringBuilder.length() > 0) {
      stringBuilder.delete(stringBuilder.length() - split.length(), stringBuilder.length());
    }
    return stringBuilder.toString();
  }

  /**
   * 根据可依赖的条件，过滤源集合，生成新的集合，同时排除掉不满拷贝条件的对象
   * @param src 源集合
   * @param filter 过滤条件
   * @param <T> 模板类型
   *
   * @return 新的集合，可以根据新集合大小判断是否需要更改原始数据
   */
  public static <T> Collection<T> filter(Collection<T> src, IFilter<T> filter) {
    // Always a new list, even for a null src; src itself is never changed.
    List<T> collection = new ArrayList<>();
    if (src != null) {
      for (T item : src) {
        if (filter.onFilter(item)) {
          collection.add(item);
        }
      }
    }
    return collection;
  }

  /**
   * 返回一个空的iterator
   *
   * @param <T> 所有类型
   *
   * @return 空的iterator,任何调用方法都不会有返回值
   */
  public static final <T> Iterator<T> newEmptyIterator() {
    // next() returns null instead of throwing, and remove() does nothing.
    return new Iterator<T>() {
      @Override
      public boolean hasNext() {
        return false;
      }

      @Override
      public T next() {
        return null;
      }

      @Override
      public void remove() {

      }
    };
  }
}
