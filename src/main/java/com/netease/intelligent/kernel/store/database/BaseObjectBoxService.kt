/*
 * Implements IBaseService over an ObjectBox Box. Subclasses supply the box, the uuid property,
 * hooks that run before writes and a default query filter. Every read except lookup by numeric id
 * starts from defaultFilter applied to a fresh query, so that filter limits what the list, uuid,
 * first and count operations see. Reactive methods do their work inside RxUtils.wrapper and wrap
 * the result in ResponseWrapper, while the Sync variants return plain values directly. The shared
 * boxStore is lateinit, so init must run before anything reads it.
 */
package com.netease.intelligent.kernel.store.database

import android.content.Context
import com.netease.intelligent.base.model.CountResponse
import com.netease.intelligent.base.model.ItemResponse
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.RxUtils
import com.netease.intelligent.kernel.store.entry.MyObjectBox
import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.Property
import io.objectbox.query.QueryBuilder
import io.reactivex.Observable

/**
 * Base ObjectBox service
 */
abstract class BaseObjectBoxService<E> : IBaseService<E> {

    companion object {
        /**
         * Shared by every subclass in the process; reading it before init throws
         * UninitializedPropertyAccessException.
         */
        lateinit var boxStore: BoxStore

        /**
         * Builds the store from the MyObjectBox model; calling init again replaces the shared
         * reference with a newly built store.
         */
        fun init(context: Context) {
            boxStore = MyObjectBox.builder().androidContext(context).build()
        }
    }

    val store: BoxStore
        get() = boxStore

    /**
     * The read and write methods dereference this with !!, so a null box makes them throw
     * NullPointerException, while clear and clearSync then remove nothing.
     */
    abstract fun getBox(): Box<E>?

    abstract fun getUuidFiled(): Property<E>

    abstract fun beforeAdd(item: E)

    abstract fun beforeUpdate(item: E)

    /**
     * Returns the builder that later conditions such as the uuid match, the custom filter and
     * build() are chained onto.
     */
    abstract fun defaultFilter(builder: QueryBuilder<E>): QueryBuilder<E>

    override fun get(): Observable<ResponseWrapper<ListResponse<E>>> {
        return RxUtils.wrapper {
            val result = defaultFilter(getBox()!!.query())
                    .build()
                    .find()
            ResponseWrapper(ListResponse(result))
        }
    }

    override fun getSync(customFilter: Filter<E>?): List<E> {
        val result = defaultFilter(getBox()!!.query()).let {
                    // customFilter narrows the builder that defaultFilter has already shaped; with
                    // null, the default filter alone decides the result.
                    if (null != customFilter) customFilter.filter(it)
                    else it
                }
                .build()
                .find()
        return result
    }

    override fun get(id: Long): Observable<ResponseWrapper<ItemResponse<E>>> {
        return RxUtils.wrapper {
            // Looks up by ObjectBox id directly, so defaultFilter does not apply here; a missing
            // id yields an ItemResponse holding null.
            val result = getBox()!!.get(id)
            ResponseWrapper(ItemResponse(result))
        }
    }

    override fun get(uuid: String): Observable<ResponseWrapper<ItemResponse<E>>> {
        return RxUtils.wrapper {
            // If no entity both passes the default filter and matches the uuid, findFirst gives
            // null.
            val result = defaultFilter(getBox()!!.query())
                    .equal(getUuidFiled(), uuid)
                    .build()
                    .findFirst()

            ResponseWrapper(ItemResponse(result))
        }
    }

    override fun getSync(uuid: String): E? {
        val result = defaultFilter(getBox()!!.query())
                .equal(getUuidFiled(), uuid)
                .build()
                .findFirst()
        return result
    }

    override fun get(offset: Long, limit: Long): Observable<ResponseWrapper<ListResponse<E>>> {
        return RxUtils.wrapper {
            val result = defaultFilter(getBox()!!.query())
                    .build()
                    .find(offset, limit)
            ResponseWrapper(ListResponse(result))
        }
    }

    override fun getFirst(): Observable<ResponseWrapper<ItemResponse<E>>> {
        return RxUtils.wrapper {
            val result = defaultFilter(getBox()!!.query())
                    .build()
                    .findFirst()
            ResponseWrapper(ItemResponse(result))
        }
    }

    override fun add(item: E): Observable<ResponseWrapper<ItemResponse<E>>> {
        // beforeAdd runs when add is called, outside the wrapper block.
        beforeAdd(item)
        return RxUtils.wrapper {
            var result: E? = null
            try {
                // A failing put is logged and swallowed, so the response carries a null item
                // rather than an error; on success it carries the same instance that was passed
                // in.
                getBox()!!.put(item)?.let { result = item }
            } catch (ex: Throwable) {
                L.exception(ex)
            }
            ResponseWrapper(ItemResponse(result))
        }
    }

    override fun addSync(item: E): E? {
        beforeAdd(item)
        var result: E? = null
        var id: Long? = null
        try {
            id = getBox()!!.put(item)
        } catch (ex: Throwable) {
            L.exception(ex)
        }
        // Unlike add, the result is what the box returns for the id from put, or null if put
        // threw.
        id?.let {
            result = getBox()!!.get(it)
        }
        return result
    }

    override fun update(item: E, updateLocal: Boolean): Observable<ResponseWrapper<ItemResponse<E>>> {
        // With updateLocal false, neither the hook nor put runs, and the item comes back as given.
        if (updateLocal) beforeUpdate(item)
        return RxUtils.wrapper {
            if (updateLocal) {
                // Exceptions from put are not caught here, unlike in add.
                val id = getBox()!!.put(item)
                val result = getBox()!!.get(id)
                ResponseWrapper(ItemResponse(result))
            } else {
                ResponseWrapper(ItemResponse(item))
            }
        }
    }

    override fun updateSync(item: E): E? {
        // Without a try block, a failure in put reaches the caller.
        beforeUpdate(item)
        val id = getBox()!!.put(item)
        return getBox()!!.get(id)
    }

    override fun clear(): Observable<ResponseWrapper<Unit>> {
        return RxUtils.wrapper {
            // removeAll ignores defaultFilter and empties the whole box; with a null box nothing
            // is removed, yet ResponseWrapper(Unit) is still produced.
            getBox()?.removeAll()
            ResponseWrapper(Unit)
        }
    }

    override fun clearSync() {
        getBox()?.removeAll()
    }

    override fun count(): Observable<ResponseWrapper<CountResponse>> {
        return RxUtils.wrapper {
            // Counts only entities that pass defaultFilter, whereas clear removes everything in
            // the box.
            val total = defaultFilter(getBox()!!.query())
                    .build()
                    .count()
            ResponseWrapper(CountResponse(total))
        }
    }
}
