/*
 * Keeps the product list in three tiers, checked in order: an in-memory list, a JSON string stored
 * in shared preferences under "PRODUCT_LIST", and the remote API. Passing isForce skips both
 * caches. A network fetch writes the raw response to a cache file and derives each product's
 * commands from its config. It then replaces the memory list, adds back stored products missing
 * from the response (marked unavailable), and saves the result to preferences. The lookups by id
 * and by config filter the list stream, so they read through the same caches.
 */
package com.netease.intelligent.kernel.presenter

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.kernel.api.handleListResponse
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.presenter.entry.Command
import com.netease.intelligent.kernel.presenter.entry.Product
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

object ProductPresenter {

    private val mGson by lazy { Gson() }

    private val mSharedPrefsManager by lazy { SharedPrefsManager.getInstance(IntelligentApplication.INSTANCE) }

    /**
     * Writes below lock this list, and the memory branch hands out a copy, so callers never hold
     * the live list.
     */
    private val mProductList = ArrayList<Product>()

    fun getProductList(isForce: Boolean = false): Observable<List<Product>> {
        // The preferences branch parses the string on every call and does not fill this list, so
        // memory is populated only after a network fetch.
        return if (mProductList.isNotEmpty() && !isForce) {
            //如果已经缓存，则直接返回
            Observable.just(synchronized(mProductList) { ArrayList(mProductList) })
        } else if (mSharedPrefsManager.contains("PRODUCT_LIST") && !isForce) {
            //存在磁盘缓存，则直接返回
            return Observable.just(true)
                    .subscribeOn(Schedulers.io())
                    .map { mSharedPrefsManager.getString("PRODUCT_LIST") }
                    .map { mGson.fromJson(it, object : TypeToken<List<Product>>() {}.type) }
        } else {
            // Gson reads quickCommands entries as LinkedTreeMap with numbers as Double, so type
            // 2.0 becomes 2 and a missing type becomes 0. Products without quickCommands get null
            // commands.
            API.ACTION.productList()
                    .handleListResponse()
                    .subscribeOn(Schedulers.io())
                    .doOnNext { saveToJsonFile(it) /*保存原始数据*/ }
                    .doOnNext {
                        //处理业务相关的数据
                        it.forEach { product ->
                            product.commands =
                                    (product.config?.get("quickCommands") as? List<LinkedTreeMap<String, Any>>)?.map { command ->
                                        return@map Command(
                                                type = (command["type"] as? Double)?.toInt() ?: 0,
                                                code = command["code"].toString()
                                        )
                                    }
                        }
                    }
                    .doOnNext { list ->
                        synchronized(mProductList) {
                        mProductList.clear()
                        mProductList.addAll(list)
                        // 对于移除的product，只做不可用标记，而不是直接删除
                        if (mSharedPrefsManager.contains("PRODUCT_LIST")) {
                            // The stored string still holds the previous save here, because it is
                            // only overwritten after the merge.
                            val localProductList = mGson.fromJson<ArrayList<Product>>(
                                    mSharedPrefsManager.getString("PRODUCT_LIST"),
                                    object : TypeToken<ArrayList<Product>>() {}.type
                            )
                            // Example: remote ids [1, 2] and stored ids [1, 2, 3] give memory [1,
                            // 2, 3], with 3 marked unavailable. Null entries in the stored JSON
                            // are dropped first.
                            localProductList.filterNotNull()
                                    .filterNot { local -> mProductList.any { remote -> remote.id == local.id } }
                                    .onEach { it.available = false }.forEach { mProductList.add(it) }
                        }
                        mGson.toJson(mProductList).run {
                            mSharedPrefsManager.setString("PRODUCT_LIST", this)
                        }
                        }
                    }
        }
    }

    fun getProductById(productId: Int): Observable<Product> {
        // If no product has this id, the stream completes without emitting.
        return getProductList()
                .flatMap { Observable.fromIterable(it) }
                .filter { product -> product.id == productId }
    }

    /**
     * A matching product with a null config also produces an empty stream.
     */
    fun getProductConfigById(productId: Int): Observable<Map<String, Any?>> {
        return getProductById(productId)
                .filter { it.config != null }
                .map { it.config }
    }

    //保存原始的数据
    private fun saveToJsonFile(list: List<Product>) {
        // Runs detached from the Rx stream, so a write failure never reaches subscribers. Each
        // fetch overwrites the same file.
        GlobalScope.launch(Dispatchers.IO) {
            val cacheDir = IntelligentApplication.INSTANCE.cacheDir
            val file = File("${cacheDir.absolutePath}/nit_product_list.json")
            file.writeText(GsonUtil.gson.toJson(list))
        }
    }
}
