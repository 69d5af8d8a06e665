package com.netease.intelligent.kernel.store.database

import io.objectbox.query.QueryBuilder

/**
 * Custom filter for query
 */
interface Filter<E> {
    /**
     * The returned builder continues the chain. It is applied after defaultFilter.
     */
    fun filter(builder: QueryBuilder<E>): QueryBuilder<E>
}
