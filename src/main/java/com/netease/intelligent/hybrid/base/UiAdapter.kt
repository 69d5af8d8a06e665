package com.netease.intelligent.hybrid.base

import android.content.Context
import android.net.Uri
import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.FlyDialog
import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.activity.ActionSheetModel
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.RepeatMode
import com.netease.intelligent.base.util.ColorUtil
import com.netease.intelligent.base.util.DateUtil
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.widget.SelectDialog
import com.netease.intelligent.base.widget.dialog.CustomTimePickerDialog
import com.netease.intelligent.base.widget.dialog.SelectItemsBottomSheetDialog
import com.netease.intelligent.base.widget.dialog.SelectValueBottomSheetDialog
import com.netease.intelligent.base.widget.dialog.TimePickerBottomSheetDialog
import com.netease.intelligent.base.widget.dialog.WeekRepeatDialog
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.webview.CommWebViewInterface
import io.flutter.plugin.common.MethodChannel
import java.util.Calendar

class UiAdapter(
    adapterType: AdapterType,
    context: Context,
    webView: JSBridgeWebView?
) : BaseBridgeAdapter(adapterType, context, webView) {

    /**
     * Returns "ui", the host that handle compares against before dispatching on the path.
     */
    override fun getHost(): String = HOST

    /**
     * Left empty; the adapter keeps nothing that needs starting or releasing.
     */
    override fun start() {

    }

    override fun close() {

    }

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val uri = Uri.parse(action)
        if (uri.scheme != "nitbridge") return false
        if (uri.host == HOST) {
            // The context is read once and may be null, so each branch checks its type or nullness
            // before using it.
            val c: Context? = mContext
            // The callback name is passed unchanged to every call in this method, so the caller's
            // reply is routed by this value.
            val callBack = uri.getQueryParameter("callback")
            when (uri.path) {
                TOAST -> {
                    // A missing or non-numeric type becomes null, and null falls into the else
                    // branch below, which reports -2.
                    val type = uri.getQueryParameter("type")?.toIntOrNull()
                    val message = uri.getQueryParameter("message") ?: ""
                    // Each toast type shows one mask and hides the competing one. For example,
                    // type 1 shows the success mask and hides loading, while type 3 hides the
                    // alert mask and shows loading.
                    when (type) {
                        //隐藏提示
                        0 -> {
                            // When the context is not a BaseActivity, nothing is shown, but the
                            // caller still receives status 0.
                            if (c is BaseActivity) {
                                c.hideAlertMask()
                                c.hideLoadingMask()
                            }
                            call(callBack, 0, null, flutterResult)
                            return true
                        }
                        //成功提示
                        1 -> {
                            if (c is BaseActivity) {
                                c.showSuccMask(message)
                                c.hideLoadingMask()
                            }
                            call(callBack, 0, null, flutterResult)
                            return true
                        }
                        //失败提示
                        2 -> {
                            if (c is BaseActivity) {
                                c.showFailMask(message)
                                c.hideLoadingMask()
                            }
                            call(callBack, 0, null, flutterResult)
                            return true
                        }
                        //显示loading
                        3 -> {
                            if (c is BaseActivity) {
                                c.hideAlertMask()
                                c.showLoadingMask(message, false)
                            }
                            call(callBack, 0, null, flutterResult)
                            return true
                        }
                        //显示普通提示
                        4 -> {
                            if (c is BaseActivity) {
                                c.showAlertMask(message)
                                c.hideLoadingMask()
                            }
                            call(callBack, 0, null, flutterResult)
                            return true
                        }
                        else -> {
                            // Covers unknown numbers and a missing or unparseable type alike.
                            call(callBack, -2, null, flutterResult)
                            return true
                        }
                    }
                }
                SHOW_ALERT -> {
                    // Each field is copied straight from a query parameter. Missing text
                    // parameters stay null, and the numbers default to 0.
                    val flyAlertItem = FlyAlertItem()
                    flyAlertItem.alertContent = uri.getQueryParameter("alertContent")
                    flyAlertItem.alertTitle = uri.getQueryParameter("alertTitle")
                    flyAlertItem.cancelText = uri.getQueryParameter("cancelText")
                    flyAlertItem.okText = uri.getQueryParameter("okText")
                    flyAlertItem.cancelUrl = uri.getQueryParameter("cancelUrl")
                    flyAlertItem.okUrl = uri.getQueryParameter("okUrl")
                    flyAlertItem.successUrl = uri.getQueryParameter("successUrl")
                    // A non-numeric value, for example okCountDown=abc, gives 0, the same as
                    // leaving the parameter out.
                    flyAlertItem.okCountDown = uri.getQueryParameter("okCountDown")?.toIntOrNull() ?: 0
                    flyAlertItem.alertContentAlign = uri.getQueryParameter("alertContentAlign")?.toIntOrNull() ?: 0
                    // The page URL is read from the parameter named alertUrl.
                    flyAlertItem.pageUrl = uri.getQueryParameter("alertUrl")
                    // Kotlin's toBoolean is true only for "true", ignoring case, so showClose=1
                    // gives false.
                    flyAlertItem.isShowClose = uri.getQueryParameter("showClose")?.toBoolean() ?: false
                    flyAlertItem.alertImageUrl = uri.getQueryParameter("alertImageUrl")

                    // This branch returns without calling call, so no status code goes back to the
                    // caller from here.
                    FlyDialog.showCommonAlertDialog(flyAlertItem, c)
                    return true
                }
                REPEAT_MODE -> {
                    // Same parsing as showClose: only the text "true" turns the description-only
                    // mode on.
                    val getDescOnly: Boolean = uri.getQueryParameter("getDescOnly")?.toBoolean() ?: false
                    // A missing or non-numeric mode falls back to 127 before it is decoded by
                    // RepeatMode.fromCode.
                    var mode: Int = uri.getQueryParameter("mode")?.toIntOrNull() ?: 127
                    val result: LinkedHashMap<String, Any?> = LinkedHashMap()
                    if (c != null) {
                        // In this mode, the caller gets the mode it sent back together with its
                        // description, and no dialog is shown.
                        if (getDescOnly) {
                            result["mode"] = mode
                            result["modeDesc"] = RepeatMode.fromCode(mode).getTypeString(c)
                            call(callBack, 0, result)
                            return true
                        }
                        // The result map created above is filled inside the dialog's callback. It
                        // is reported only when the user confirms, with the chosen mode's code and
                        // description.
                        val dialog = WeekRepeatDialog(c, RepeatMode.fromCode(mode)) { repeatMode ->
                            result["mode"] = repeatMode.code
                            result["modeDesc"] = repeatMode.getTypeString(c)
                            call(callBack, 0, result)
                        }
                        dialog.show()
                        return true
                    }
                    // Reached only when the context is null.
                    call(callBack, -3, null)
                    return true
                }
                SELECT_TIME -> {
                    val title = uri.getQueryParameter("title")
                    // The time is exchanged as a minute value. It is converted to a Calendar here
                    // and back with calendarToMinute on selection, so the caller sends and
                    // receives the same unit. A missing value gives 0.
                    val dayTime = uri.getQueryParameter("dayTime")?.toIntOrNull() ?: 0
                    val calendar = DateUtil.minuteToCalendar(dayTime)
                    if (c != null) {
                        // With a null context no picker is shown and no callback is made, yet the
                        // method still returns true.
                        CustomTimePickerDialog.show(c,
                            title,
                            calendar,
                            null,
                            null,
                            false,
                            false,
                            false,
                            object : CustomTimePickerDialog.CustomTimePickerDialogListener {
                                override fun onTimeSet(calendar: Calendar) {
                                    val result: LinkedHashMap<String, Any?> = LinkedHashMap()
                                    result["dayTime"] = DateUtil.calendarToMinute(calendar)
                                    call(callBack, 0, result)
                                }
                            })
                    }
                    return true
                }
                SELECT_VALUE -> {
                    val title = uri.getQueryParameter("title")
                    val unit = uri.getQueryParameter("unit")

                    // Defaults when a parameter is missing or non-numeric: val 0, startValue 0,
                    // step 1 and count 1. All are passed unchanged to the dialog.
                    val value = uri.getQueryParameter("val")?.toIntOrNull() ?: 0
                    val startValue = uri.getQueryParameter("startValue")?.toIntOrNull() ?: 0
                    val step = uri.getQueryParameter("step")?.toIntOrNull() ?: 1
                    val count = uri.getQueryParameter("count")?.toIntOrNull() ?: 1

                    if (c != null) {
                        val dialog = SelectValueBottomSheetDialog(c,
                            title, value,
                            unit,
                            startValue,
                            step,
                            count,
                            { selected: Int ->
                                val result: LinkedHashMap<String, Any?> = LinkedHashMap()
                                // The picked number is returned under "val", the same key the
                                // caller used to send the initial value.
                                result["val"] = selected
                                call(callBack, 0, result)
                            })
                        dialog.show()
                    }
                    return true
                }
                ENABLE_BACK_BUTTON -> {
                    // Defaults to true only when the parameter is absent. Any value present other
                    // than "true", for example enable=no, disables the button.
                    val enable: Boolean = uri.getQueryParameter("enable")?.toBoolean() ?: true
                    // Contexts that do not implement CommWebViewInterface are ignored. No status
                    // is reported in either case.
                    if (c is CommWebViewInterface) {
                        c.enableBackButton(enable)
                    }
                    return true
                }
                DEFAULT_ACTION_SHEET -> {
                    // The context is checked before the JSON is parsed, so a missing context
                    // reports -3 even when the model is also invalid.
                    if (c == null) {
                        call(callBack, -3)
                        return true
                    }
                    val actionSheetModelParam = uri.getQueryParameter("actionSheetModel")
                    // A missing or empty actionSheetModel parameter reports -2 without attempting
                    // to parse it.
                    if (actionSheetModelParam.isNullOrEmpty()) {
                        call(callBack, -2)
                        return true
                    }
                    var actionSheetModel: ActionSheetModel? = null
                    // A parse failure is logged with L.exception and leaves the model null, which
                    // the next check turns into -2.
                    try {
                        actionSheetModel = GsonUtil.gson.fromJson(actionSheetModelParam, object : TypeToken<ActionSheetModel>() {}.type)
                    } catch (e: Exception) {
                        L.exception(e)
                    }
                    if (actionSheetModel == null) {
                        call(callBack, -2)
                        return true
                    }

                    val builder = SelectDialog.Builder(c)
                    // The title item is optional; when its text is present, it becomes the sheet's
                    // description.
                    actionSheetModel.titleItem?.text?.let {
                        builder.setDescription(it)
                    }
                    // Items are added in list order. Null text becomes an empty label, and a
                    // colour is parsed only when one is given. The index from forEachIndexed is
                    // not used.
                    actionSheetModel.otherItems?.forEachIndexed { _, item ->
                        builder.addItem(item.text ?: "", item.color?.let { ColorUtil.parseColor(it) }, selected = item.selected)
                    }
                    // The value handed to the single-select listener is returned as
                    // selectOtherItem. selectCancelItem is false here, which tells a selection
                    // apart from a cancel.
                    builder.setOnSingleSelectListener {
                        val result: LinkedHashMap<String, Any?> = LinkedHashMap()
                        result["selectCancelItem"] = false
                        result["selectOtherItem"] = it
                        call(callBack, 0, result)
                    }
                    // A cancel still reports status 0. It sets selectCancelItem to true and leaves
                    // out the selectOtherItem key.
                    builder.setOnCancelListener {
                        val result: LinkedHashMap<String, Any?> = LinkedHashMap()
                        result["selectCancelItem"] = true
                        call(callBack, 0, result)
                    }
                    builder.show()
                    return true
                }
                SELECT_DURATION -> {
                    val title = uri.getQueryParameter("title")
                    // second defaults to 0, and the type parameter, read here as range, defaults
                    // to 3. Both are passed as-is to the picker.
                    val second = uri.getQueryParameter("second")?.toIntOrNull() ?: 0
                    val range = uri.getQueryParameter("type")?.toIntOrNull() ?: 3
                    if (c != null) {
                        val dialog = TimePickerBottomSheetDialog(c, title, second, range, { calendar: Calendar ->
                            val result: LinkedHashMap<String, Any?> = LinkedHashMap()
                            // The chosen Calendar is converted back with calendarToSecond,
                            // matching the unit of the second parameter that came in.
                            result["second"] = DateUtil.calendarToSecond(calendar)
                            call(callBack, 0, result)
                        })
                        dialog.show()
                    }
                    return true
                }
                SELECT_ITEMS -> {
                    val title = uri.getQueryParameter("title")
                    val multi = uri.getQueryParameter("multi")?.toBoolean() ?: false
                    // Both lists arrive as JSON arrays in query parameters and default to "[]"
                    // when absent.
                    val indexsStr = uri.getQueryParameter("indexs") ?: "[]"
                    // The preselected indexes are cast to a nullable list, while the options are
                    // cast to a non-null list.
                    val indexs = mGson.fromJson<List<Int>>(indexsStr, object : TypeToken<List<Int>>() {}.type) as List<Int>?
                    val optionsStr = uri.getQueryParameter("options") ?: "[]"
                    val options = mGson.fromJson<List<String>>(optionsStr, object : TypeToken<List<String>>() {}.type) as List<String>

                    if (c != null) {
                        val dialog = SelectItemsBottomSheetDialog(c, title, multi, indexs, options, { selectedIndexs: List<Int> ->
                            val result: LinkedHashMap<String, Any?> = LinkedHashMap()
                            // The selection is returned under "indexs", the same key the caller
                            // used for the initial selection.
                            result["indexs"] = selectedIndexs
                            call(callBack, 0, result)
                        })
                        dialog.show()
                    }
                    return true
                }
                else -> {
                    //do nothing
                }
            }
            // Only the else branch falls through to here, because every named path returns
            // earlier. Any unhandled path under the ui host therefore reports -1.
            call(callBack, -1, null, flutterResult)
        } else {
            return false
        }
        return true
    }

    companion object {
        /**
         * Compared with the URI host in handle and returned by getHost.
         */
        private const val HOST = "ui"

        private const val TOAST = "/toast"
        /**
         * The only path constant that is not private, so it can be referenced outside this class.
         */
        const val SHOW_ALERT = "/alert"
        private const val DEFAULT_ACTION_SHEET = "/defaultActionSheet"
        private const val REPEAT_MODE = "/repeatMode"
        private const val SELECT_TIME = "/selectTime"
        private const val SELECT_VALUE = "/selectValue"
        private const val ENABLE_BACK_BUTTON = "/enableBackButton"
        private const val SHOW_SHARE = "/showShare"
        private const val SELECT_DURATION = "/selectDuration"
        private const val SELECT_ITEMS = "/selectItems"
    }
}
