package com.netease.intelligent.kernel.store.database

import io.objectbox.Property
import io.objectbox.query.QueryBuilder

/**
 * The two-argument string match the stores call, which ObjectBox 3 only offers with an explicit
 * string order: a case-sensitive match.
 */
fun <T> QueryBuilder<T>.equal(property: Property<T>, value: String): QueryBuilder<T> =
    equal(property, value, QueryBuilder.StringOrder.CASE_SENSITIVE)
