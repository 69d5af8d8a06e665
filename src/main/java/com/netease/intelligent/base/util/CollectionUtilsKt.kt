/*
 * Walks a list from its last index down to 0, doing nothing for an empty list; the second form
 * also passes each element's index.
 */
@file:JvmName("CollectionUtilsKt")

package com.netease.intelligent.base.util

fun <T> List<T>.forEachReversedByIndex(f: (T) -> Unit) {
    for (i in size - 1 downTo 0) {
        f(this[i])
    }
}

fun <T> List<T>.forEachReversedWithIndex(f: (Int, T) -> Unit) {
    for (i in size - 1 downTo 0) {
        f(i, this[i])
    }
}
