/*
 * Passes every IBaseService call straight to the wrapped localService, so a subclass can override
 * single operations while the rest keep the service's behaviour. Each method returns exactly what
 * the matching localService method returns, with nothing added here: no caching, no threading, no
 * extra wrapping. Reactive calls yield the service's Observable, and the Sync calls yield its
 * plain value or list.
 */
package com.netease.intelligent.kernel.store.database

import com.netease.intelligent.base.model.CountResponse
import com.netease.intelligent.base.model.ItemResponse
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import io.reactivex.Observable

/**
 * Base manager
 */
abstract class BaseManager<T>(val localService: IBaseService<T>) : IBaseService<T> {

    override fun get(): Observable<ResponseWrapper<ListResponse<T>>> = localService.get()

    /**
     * A null customFilter is handed on unchanged, and what it means is decided by localService.
     */
    override fun getSync(customFilter: Filter<T>?): List<T> = localService.getSync(customFilter)

    override fun get(id: Long): Observable<ResponseWrapper<ItemResponse<T>>> = localService.get(id)

    override fun get(uuid: String): Observable<ResponseWrapper<ItemResponse<T>>> = localService.get(uuid)

    override fun getSync(uuid: String): T? = localService.getSync(uuid)

    override fun get(offset: Long, limit: Long): Observable<ResponseWrapper<ListResponse<T>>> = localService.get(offset, limit)

    override fun getFirst(): Observable<ResponseWrapper<ItemResponse<T>>> = localService.getFirst()

    override fun add(item: T): Observable<ResponseWrapper<ItemResponse<T>>> = localService.add(item)

    override fun addSync(item: T): T? = localService.addSync(item)

    /**
     * updateLocal is forwarded exactly as given; its default of true comes from the interface
     * declaration, not from this override.
     */
    override fun update(item: T, updateLocal: Boolean): Observable<ResponseWrapper<ItemResponse<T>>> = localService.update(item, updateLocal)

    override fun updateSync(item: T): T? = localService.updateSync(item)

    override fun remove(uuid: String): Observable<ResponseWrapper<Unit>> = localService.remove(uuid)

    override fun clear(): Observable<ResponseWrapper<Unit>> = localService.clear()

    override fun clearSync() = localService.clearSync()

    override fun count(): Observable<ResponseWrapper<CountResponse>> = localService.count()
}
