/*
 * Turns server ResponseWrapper streams into results or typed errors and runs shared UI side
 * effects for failures. Each Observable extension flatMaps code 0 to its payload and -12 to
 * handleEquipNotExist plus EquipNotExistException. Code -1 goes to LoginUtil.handleNotLogin plus
 * NotLoginException, and any other code to the exception built by handleCommonError.
 * handleCommonError lets an optional caller handler claim a ServerException before
 * handleServerError shows a toast or dialog.
 */
package com.netease.intelligent.kernel.api

import android.content.Context

import code.solution.base.BaseApplication
import code.solution.widget.dialog.FlyDialog

import com.google.gson.JsonParser
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.model.EquipNotExistException
import com.netease.intelligent.base.model.ItemResponse
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.NotLoginException
import com.netease.intelligent.base.model.NullResponseException
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.model.ServerException
import com.netease.intelligent.base.model.UnknownException
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.components.host.HostApi
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.store.equip.EquipManager
import com.netease.intelligent.kernel.util.LoginUtil

import io.reactivex.Observable

import java.util.HashSet

/**
 * Ids whose missing-equipment lookup has already started. HashSet.add returns false for a repeated
 * id, and that is what stops a second lookup. An id is removed only when the lookup fails, so
 * after a successful check it stays for the life of the process.
 */
val unbindedEquip = HashSet<String>()

fun <T> Observable<ResponseWrapper<T>>.handleAnyResponse(serverErrorHandler: ((error: ServerException) -> Boolean)? = null)
        : Observable<T>
{
    // Code 0 with a null result fails with NullResponseException instead of emitting, because
    // RxJava cannot emit null.
    return this.flatMap {
        when (it.code) {
            0 -> {
                val result = it.result
                if (result != null) {
                    Observable.just(result)
                } else {
                    Observable.error(NullResponseException())
                }
            }
            -12 ->{ // equip does not exist
                handleEquipNotExist(it, serverErrorHandler)
                Observable.error(EquipNotExistException())
            }
            -1 -> { // not logged in
                LoginUtil.handleNotLogin()
                Observable.error(NotLoginException())
            }
            else -> Observable.error(handleCommonError(it, serverErrorHandler))
        }
    }
}

fun <T> Observable<ResponseWrapper<T>>.handleAnyResponseWithoutMap(
    serverErrorHandler: ((error: ServerException) -> Boolean)? = null
): Observable<ResponseWrapper<T>> {
    // Unlike handleAnyResponse, success emits the whole wrapper, so a null result is not treated
    // as an error.
    return this.flatMap {
        when (it.code) {
            0 -> Observable.just(it)
            -12 ->{ // equip does not exist
                handleEquipNotExist(it, serverErrorHandler)
                Observable.error(EquipNotExistException())
            }
            -1 -> { // not logged in
                LoginUtil.handleNotLogin()
                Observable.error(NotLoginException())
            }
            else -> Observable.error(handleCommonError(it, serverErrorHandler))
        }
    }
}

fun <T> Observable<ResponseWrapper<ItemResponse<T>>>.handleItemResponse(
    serverErrorHandler: ((error: ServerException) -> Boolean)? = null
)
        : Observable<T>
{
    return this.flatMap {
        when (it.code) {
            0 -> {
                val result = it.result
                // Fails with NullResponseException when either the result or its item is null.
                if (result?.item != null) {
                    Observable.just(result.item)
                } else {
                    Observable.error(NullResponseException())
                }
            }
            -12 ->{ // equip does not exist
                handleEquipNotExist(it, serverErrorHandler)
                Observable.error(EquipNotExistException())
            }
            -1 -> { // not logged in
                LoginUtil.handleNotLogin()
                Observable.error(NotLoginException())
            }
            else -> Observable.error(handleCommonError(it, serverErrorHandler))
        }
    }
}

fun <T> Observable<ResponseWrapper<ListResponse<T>>>.handleListResponse(
    serverErrorHandler: ((error: ServerException) -> Boolean)? = null
)
        : Observable<List<T>>
{
    return this.flatMap {
        when (it.code) {
            0 -> {
                val result = it.result
                if (result != null) {
                    Observable.just(result.list)
                } else {
                    Observable.error(NullResponseException())
                }
            }
            -12 ->{ // equip does not exist
                handleEquipNotExist(it, serverErrorHandler)
                Observable.error(EquipNotExistException())
            }
            -1 -> { // not logged in
                LoginUtil.handleNotLogin()
                Observable.error(NotLoginException())
            }
            else -> Observable.error(handleCommonError(it, serverErrorHandler))
        }
    }
}

@Synchronized
private fun handleEquipNotExist(response: ResponseWrapper<*>, serverErrorHandler: ((error: ServerException) -> Boolean)? = null){
    // rawResult is re-serialized with Gson and parsed again to read equipId, so it must serialize
    // to a JSON object. A missing or JSON-null equipId becomes empty; for example,
    // {"equipId":null} goes straight to handleCommonError.
    val jsonResult = JsonParser().parse(GsonUtil.gson.toJson(response.rawResult))
    val equipId = jsonResult.asJsonObject.get("equipId")?.takeIf { !it.isJsonNull }?.asString ?: ""

    if(!equipId.isNullOrEmpty()){
        if (unbindedEquip.add(equipId)){
            // The lookup, not the -12 code, decides what happens. If the server still returns an
            // equip, the home screen is shown and the unbound page opens with its productId, using
            // testHostPrefix outside release builds. Otherwise the common error path runs.
            EquipManager.get(equipId)
                .subscribe({ wrapper ->
                    val equip = wrapper.result?.item
                    if(wrapper.isOk() && equip != null) {
                        Hub.api(HostApi::class).showHome(BaseApplication.getContext() as Context)
                        if (MiscUtils.isRelease(BaseApplication.getContext() as Context)) {
                            Entry.go("https://m.app.example/html/common/#/equip-unbound?productId=${equip.productId}")
                        } else {
                            Entry.go("https://${API.HELPER.testHostPrefix}m.app.example/html/common/#/equip-unbound?productId=${equip.productId}")
                        }
                    }else{
                        // The returned exception is discarded here; only the side effects matter:
                        // the handler call, toast or dialog.
                        handleCommonError(response, serverErrorHandler)
                    }
                }, {
                    // Forgetting the id on failure lets a later -12 for the same equipment try the
                    // lookup again.
                    forgetUnbindedEquip(equipId)
                    handleCommonError(response, serverErrorHandler)
                })
        }
    }else{
        handleCommonError(response, serverErrorHandler)
    }
}

@Synchronized
private fun forgetUnbindedEquip(equipId: String) {
    unbindedEquip.remove(equipId)
}

private fun handleCommonError(response: ResponseWrapper<*>, serverErrorHandler: ((error: ServerException) -> Boolean)?): kotlin.Exception {
    // A null or empty errorMsg yields UnknownException with no UI, and serverErrorHandler is not
    // called.
    return if (response.errorMsg.isNullOrEmpty()) {
        UnknownException(response.code, response.errorMsg)
    } else {
        val error = ServerException(response)

        // A handler that returns true suppresses the default toast or dialog; the ServerException
        // is returned either way.
        if (serverErrorHandler == null || !serverErrorHandler(error)) {
            handleServerError(response)
        }

        error
    }
}

private fun handleServerError(response: ResponseWrapper<*>): Boolean {
    // showType 1 shows alertInfo in a dialog on the top activity; any other value, including 0,
    // toasts errorMsg. Nothing appears if the needed field or activity is null, and the result is
    // always true.
    when(response.showType){
        0 -> {
            response.errorMsg?.let{
                showMessageToast(it)
            }
        }
        1 -> { //Dialog
            IntelligentApplication.INSTANCE.topActivity()?.also { activity ->
                response.alertInfo?.let {
                    activity.runOnUiThread {
                        FlyDialog.showRealCommonDialog(it, activity)
                    }
                }
            }
        }
        else -> { //error message toast
            response.errorMsg?.let{
                showMessageToast(it)
            }
        }
    }
    return true
}

private fun showMessageToast(message:String) {
    // Shows the message only on the most recent valid activity, and only if it is a BaseActivity;
    // otherwise the message is dropped. runOnUiThread is needed because flatMap may run off the
    // main thread.
    val activity = BaseApplication.getValidActivityList().lastOrNull()
    if(activity != null && activity is com.netease.intelligent.base.framework.base.BaseActivity) {
        activity.runOnUiThread {
            activity.showAlertMask(message)
        }
    }
}
