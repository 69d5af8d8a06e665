/*
 * Stateless helpers for lists and arrays: duplicate and order checks, sorted random picks without
 * repeats, empty tests and an insert that pads with nulls.
 */
package com.netease.intelligent.base.util

import java.util.Arrays
import java.util.Collections
import java.util.Random

object CollectionUtils {

    fun <T> hasRepeat(all: Iterable<T>): Boolean {
        val set = HashSet<T>()
        // add returns false for an element already seen, so the scan stops at the first duplicate.
        return all.any { !set.add(it) }
    }

    fun isUpSortNum(ss: Array<String>): Boolean {
        var prev = Int.MIN_VALUE
        for (s in ss) {
            val current = s.toInt()
            // Equal neighbours pass and an empty array returns true; non-numeric text makes toInt
            // throw.
            if (current < prev) {
                return false
            }
            prev = current
        }
        return true
    }

    @JvmOverloads
    fun randomArray(
        start: Int,
        end: Int,
        length: Int,
        ignoredNumber: IntArray? = null
    ): IntArray {
        val span = end - start + 1
        val random = Random()
        val numbers: MutableMap<Int, Int> = HashMap()
        // The keys form a set of distinct values, so length must not exceed the allowed values in
        // start..end or this loop never ends; binarySearch needs ignoredNumber sorted ascending.
        while (numbers.size < length) {
            val number = start + random.nextInt(span)
            if (ignoredNumber != null && ignoredNumber.isNotEmpty() && Arrays.binarySearch(ignoredNumber, number) >= 0) {
                continue
            }
            numbers[number] = 0
        }
        var index = 0
        val resultArray = IntArray(length)
        for (i in numbers.keys) {
            resultArray[index++] = i
        }
        Arrays.sort(resultArray)
        return resultArray
    }

    fun <T> newArrayList(vararg objects: T): List<T> {
        val list = ArrayList<T>()
        Collections.addAll(list, *objects)
        return list
    }

    fun <T> isSameSort(moreList: List<T?>, lessList: List<T?>): Boolean {
        var pre = -1
        lessList.forEach {
            val curr = moreList.indexOf(it)
            // With moreList [a, b, c], lessList [a, c] gives indices 0 then 2 and passes, while
            // [c, a] gives 2 then 0 and fails.
            if (curr >= pre) {
                pre = curr
            } else {
                return false
            }
        }
        return true
    }

    fun isEmpty(list: List<*>?) = list == null || list.isEmpty()
    fun <T> isEmpty(arr: Array<T?>?) = arr == null || arr.isEmpty()

    fun getSmallestInArray(list: MutableList<Int>?): Int {
        if (list != null && list.size > 0) {
            // Sorts the caller's list in place; a null or empty list fails at the index below.
            Collections.sort(list)
        }
        return list!![0]
    }

    fun <T> insert(list: MutableList<T?>, t: T?, index: Int) {

        val size = list.size
        when {
            index < 0 || index == size -> {
                list.add(t)
            }
            index < size -> {
                list.add(index, t)
            }
            // Pads with nulls up to index: size 2 and index 4 add null, null, then t.
            size <= index -> {
                for (i in size..index) {
                    if (i == index) {
                        list.add(t)
                    } else {
                        list.add(null)
                    }
                }
            }
        }
    }
}
