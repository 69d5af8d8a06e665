package com.netease.intelligent.hybrid.base

import android.content.Context
import android.net.Uri
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.kernel.presenter.UserPresenter
import com.netease.intelligent.kernel.store.entry.UserProfile
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URLDecoder
import java.text.ParseException
import java.text.SimpleDateFormat
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * requiredUserInfo and isRequired are only echoed back in /config replies.
 */
class UserInfoAdapter(
    adapterType: AdapterType,
    context: Context,
    webView: JSBridgeWebView?,
    private val requiredUserInfo: Int,
    private val isRequired: Boolean
) : BaseBridgeAdapter(adapterType, context, webView), UserBaseAdapter {

    private val HOST = "userInfo"

    private val config = "/config"

    private val completion = "/completion"

    override fun getHost() = HOST

    override fun close() {

    }

    override fun start() {

    }

    /**
     * Returns false only when the scheme or host differs, so other adapters can take the action.
     * Every other action is claimed with true, and an unknown path gets no reply at all.
     */
    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        L.debug("FlutterContainerActivity", "action------>$action")
        val parse = Uri.parse(action)
        if (parse.scheme != "nitbridge" || parse.host != HOST) return false
        val callback = parse.getQueryParameter("callback")
        // Stays empty; it is the payload of every error reply and of the /completion success
        // reply.
        val backValues = mutableMapOf<String, Any?>()

        when (parse.path) {
            config -> UserPresenter.getByUserType(UserProfile.USER_TYPE_MAIN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        val user = it.firstOrNull()
                        val createUserCallback = createUserCallback(user)
                        // Adds the two constructor settings to the reply alongside the user
                        // fields.
                        createUserCallback["requiredUserInfo"] = requiredUserInfo
                        createUserCallback["isRequired"] = isRequired
                        call(callback, 0, createUserCallback, flutterResult)
                    },
                    {
                        // A failed profile load is logged and reported to the caller with -3.
                        L.exception(it)
                        call(callback, -3, backValues, flutterResult)
                    }
                )
            completion -> {
                // A missing info parameter skips this block and falls through to the -2 reply
                // below.
                parse.getQueryParameter("info")?.let {
                    val json = URLDecoder.decode(it, "utf-8")
                    // Each field stays null unless its key is present, and null fields leave the
                    // saved profile unchanged.
                    var nickname: String? = null
                    var gender: Int? = null
                    var birthday: Long? = null
                    var height: Int? = null
                    var weight: Int? = null
                    try {
                        val obj = JSONObject(json)
                        if (obj.has("nickname")) {
                            nickname = obj.getString("nickname")
                        }
                        if (obj.has("gender")) {
                            gender = obj.getInt("gender")
                        }
                        if (obj.has("birthday")) {
                            val dString = obj.getString("birthday")
                            birthday = try {
                                // An unparsable birthday is dropped instead of failing the
                                // request; "1990-05-01" becomes midnight of that day in the
                                // default zone, as epoch milliseconds.
                                SimpleDateFormat("yyyy-MM-dd").parse(dString)?.time
                            } catch (error: ParseException) {
                                null
                            }
                        }
                        if (obj.has("height")) {
                            // Converted to the stored thousandths, e.g. 172.5 → 172500, the
                            // inverse of the division in createUserCallback; toInt truncates
                            // digits beyond the third decimal.
                            height = (obj.getDouble("height") * 1000).toInt()
                        }
                        if (obj.has("weight")) {
                            weight = (obj.getDouble("weight") * 1000).toInt()
                        }
                    }catch (error: JSONException) {
                        // Malformed JSON, or a key whose value has the wrong type, replies -2
                        // before any database access.
                        call(callback, -2, backValues, flutterResult)
                        return true
                    }

                    // The edits are applied inside flatMap on the io thread, so the read and the
                    // update form one chain.
                    UserPresenter.getByUserType(UserProfile.USER_TYPE_MAIN)
                        .subscribeOn(Schedulers.io())
                        .flatMap {
                            val user = it.firstOrNull()
                            // Without a main user nothing is saved and the failure is reported.
                            if (user != null) {
                                nickname?.let { name ->
                                    user.name = name
                                }
                                gender?.let { gender ->
                                    user.gender = gender
                                }
                                birthday?.let { birthday ->
                                    user.birthday = birthday
                                }
                                height?.let { height ->
                                    user.height = height
                                }
                                weight?.let { weight ->
                                    user.weight = weight
                                }
                                UserPresenter.updateUser(user)
                            }else Observable.error(IllegalStateException("No main user"))
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError {
                            // The -3 reply is sent here, and the subscribe error handler below
                            // only logs, so each failure is answered once.
                            call(callback, -3, backValues, flutterResult)
                        }
                        .subscribe({
                            // Posted on the main thread before the success reply, once for each
                            // item the save emits.
                            EventBus.getDefault().post(UserInfoCompletionEvent())
                            call(callback, 0, backValues, flutterResult)
                        }) {
                            L.exception(it)
                        }


                    // Claims the action at once; the reply comes later from the chain above.
                    return true
                }
                call(callback, -2, backValues, flutterResult)
                return true
            }
        }

        return true
    }

    /**
     * Carries no data; subscribers learn only that a completion was saved.
     */
    class UserInfoCompletionEvent

}
