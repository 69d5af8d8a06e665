package com.netease.intelligent.kernel.store.database

import com.netease.intelligent.base.model.CountResponse
import com.netease.intelligent.base.model.ItemResponse
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import io.reactivex.Observable

/**
 * Base service
 */
interface IBaseService<E> {

    ///////////////// GET //////////////////////

    /**
     * Get list of items
     */
    fun get(): Observable<ResponseWrapper<ListResponse<E>>>
    /**
     * Get list of items with custom filter
     */
    fun getSync(customFilter: Filter<E>? = null): List<E>

    /**
     * Get item by id
     */
    fun get(id: Long): Observable<ResponseWrapper<ItemResponse<E>>>

    /**
     * Get item by uuid
     */
    fun get(uuid: String): Observable<ResponseWrapper<ItemResponse<E>>>

    /**
     * Returns null when no item matching the filter has this uuid.
     */
    fun getSync(uuid: String): E?

    /**
     * Get list of items
     */
    fun get(offset: Long, limit: Long): Observable<ResponseWrapper<ListResponse<E>>>

    /**
     * Get first item
     */
    fun getFirst(): Observable<ResponseWrapper<ItemResponse<E>>>

    ///////////////// ADD //////////////////////

    /**
     * Add item
     */
    fun add(item: E): Observable<ResponseWrapper<ItemResponse<E>>>

    /**
     * Returns null when the item could not be stored.
     */
    fun addSync(item: E): E?

    ///////////////// UPDATE //////////////////////

    /**
     * Update item
     */
    fun update(item: E, updateLocal: Boolean = true): Observable<ResponseWrapper<ItemResponse<E>>>

    /**
     * Returns the stored state read back after writing, not the passed item.
     */
    fun updateSync(item: E): E?

    ///////////////// REMOVE //////////////////////

    /**
     * Remove item by uuid
     */
    fun remove(uuid: String): Observable<ResponseWrapper<Unit>>

    ///////////////// CLEAR //////////////////////

    /**
     * Remove all items
     */
    fun clear(): Observable<ResponseWrapper<Unit>>

    /**
     * Blocks the caller until every item is removed.
     */
    fun clearSync()

    ///////////////// COUNT //////////////////////

    /**
     * Count items
     */
    fun count(): Observable<ResponseWrapper<CountResponse>>
}
