/*
 * Mutable data holder describing one alert: its title, content, image, buttons with their URLs,
 * colors and callbacks, close behavior, statistics keys and list items. A builder or caller fills
 * it in, and it is then handed to a dialog Activity or dialog class that reads it. containImage,
 * isImageStyle and isMixStyle classify the content so the caller can pick a mix layout or a plain
 * layout. Statistics keys are private and are read through getters that fall back to a
 * caller-supplied default when a key is unset or empty.
 */
package code.solution.widget.dialog

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.widget.RelativeLayout

class FlyAlertItem {
    /**
     * 标题。
     */
    var alertTitle: String? = null
    /**
     * 文字内容。
     */
    var alertContent: CharSequence? = null
    /**
     * Alignment code: 1 maps to start, 2 to end, and any other value (default 0) to center
     * horizontal; see contentGravity.
     */
    var alertContentAlign = 0
    /**
     * Image resource or URL resource for the alert dialog.
     */
    var alertImageUrl: Any? = null
    /**
     * URL resource for the alert dialog.
     */
    var pageUrl: String? = null
    var successUrl: String? = null
    /**
     * Submit button text
     */
    var okText: String? = null
    /**
     * Submit button text color.
     */
    var okTextColor = 0
    /**
     * Submit button url.
     */
    var okUrl: String? = null
    /**
     * Cancel button text
     */
    var cancelText: String? = null
    /**
     * Cancel button text color.
     */
    var cancelTextColor = 0
    /**
     * Cancel string url.
     */
    var cancelUrl: String? = null
    /**
     * The JvmName renames the generated setters so they do not clash on the JVM with the explicit
     * setOnCancel and setOnOkHandler functions below, which take non-null handlers.
     */
    @set:JvmName("assignOnCancel") var onCancel: ((Activity) -> Unit)? = null
    @set:JvmName("assignOnOkHandler") var onOkHandler: ((Activity) -> Unit)? = null
    fun setOnCancel(handler: (Activity) -> Unit) { onCancel = handler }
    fun setOnOkHandler(handler: (Activity) -> Unit) { onOkHandler = handler }
    var onDismiss: (() -> Unit)? = null
    /**
     * Dialog alert code.
     */
    var alertCode: Int? = -1
    /**
     * Private; written through the setters and read through the getters below, which substitute a
     * default when the key is empty.
     */
    private var okStatisticsKey: String? = null
    private var cancelStatisticsKey: String? = null
    private var closeStatisticsKey: String? = null
    private var showStatisticsKey: String? = null
    var statistics: Map<String, String>? = null
    var isShowClose = false
    var isCloseOuterWhenClick = false
    /**
     * Defaults to true, so submit and cancel clicks close the dialog unless the caller opts out.
     */
    var isCloseWhenSubmit = true
    var isCloseWhenCancel = true
    var permissions: List<String>? = null
    /**
     * Seconds, as passed through the builder's countDownSecond parameter; 0 by default.
     */
    var okCountDown = 0
    var selectedItems = ArrayList<SelectItem>()
    var customViewCallBack: ((RelativeLayout) -> Unit)? = null

    val contentGravity get() = when (alertContentAlign) {
        1 -> Gravity.START
        2 -> Gravity.END
        else -> Gravity.CENTER_HORIZONTAL
    }

    /**
     * is image dialog item format.
     */
    private fun isImageStyle(): Boolean {
        // Requires no title, content or page URL plus a present image; for example, an Int
        // resource id with nothing else set qualifies.
        return (TextUtils.isEmpty(alertTitle) && TextUtils.isEmpty(alertContent) && TextUtils.isEmpty(pageUrl)
                && containImage())
    }

    /**
     * is mix dialog item format.
     */
    fun isMixStyle(): Boolean {
        // Example: title plus image is mix style; image alone is image style, so false; title
        // alone with no image or page URL is false.
        return !isImageStyle() && (containImage() || !TextUtils.isEmpty(pageUrl))
    }

    private fun containImage(): Boolean {
        // Only a non-empty String or a non-zero Int counts as an image; any other type, including
        // null, yields false.
        return ((alertImageUrl is String) && !TextUtils.isEmpty(alertImageUrl as String)) || ((alertImageUrl is Int) && alertImageUrl != 0)
    }

    /**
     * True only when the map exists and holds at least one entry.
     */
    fun hasStatistics() = statistics != null && statistics!!.isNotEmpty()

    /**
     * Example: with the key unset or empty and defaultKey "ok", this returns "ok".
     */
    fun getOkStatisticsKey(defaultKey: String) = if (!TextUtils.isEmpty(okStatisticsKey)) okStatisticsKey!! else defaultKey

    fun setOkStatisticsKey(okStatisticsKey: String) {
        this.okStatisticsKey = okStatisticsKey
    }

    fun getCancelStatisticsKey(defaultKey: String) = if (!TextUtils.isEmpty(cancelStatisticsKey)) cancelStatisticsKey!! else defaultKey

    fun setCancelStatisticsKey(cancelStatisticsKey: String) {
        this.cancelStatisticsKey = cancelStatisticsKey
    }

    fun getCloseStatisticsKey(defaultKey: String) = if (!TextUtils.isEmpty(closeStatisticsKey)) closeStatisticsKey!! else defaultKey

    fun setCloseStatisticsKey(closeStatisticsKey: String) {
        this.closeStatisticsKey = closeStatisticsKey
    }

    fun getShowStatisticsKey(defaultKey: String) = if (!TextUtils.isEmpty(showStatisticsKey)) showStatisticsKey!! else defaultKey

    fun setShowStatisticsKey(showStatisticsKey: String) {
        this.showStatisticsKey = showStatisticsKey
    }
}
