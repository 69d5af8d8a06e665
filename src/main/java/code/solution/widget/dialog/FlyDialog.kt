package code.solution.widget.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import code.solution.widget.dialog.realDialog.MixDialog
import code.solution.widget.dialog.realDialog.PlainDialog

class FlyDialog {

    class Builder(private val context: Context) {
        private val alertItem = FlyAlertItem()

        fun setTitle(titleRes: Int = 0, title: String? = null): Builder {
            alertItem.alertTitle = when {
                // A non-zero resource id always wins and the literal title is ignored. Message and
                // button text follow the same rule.
                titleRes != 0 -> context.resources.getString(titleRes).toString()
                else -> title
            }
            return this
        }

        fun setMessage(messageRes: Int = 0, message: CharSequence? = null, alertContentAlign: Int = 0): Builder {
            alertItem.alertContent = when {
                messageRes != 0 -> context.resources.getString(messageRes).toString()
                else -> message
            }
            // The alignment is always overwritten, so omitting the argument resets it to 0, which
            // is centered.
            alertItem.alertContentAlign = alertContentAlign
            return this
        }

        fun setImage(image: Any? = null): Builder {
            alertItem.alertImageUrl = image
            return this
        }

        fun setDismissWhenOuterClick(dismissWhenOuterClick: Boolean = false): Builder {
            alertItem.isCloseOuterWhenClick = dismissWhenOuterClick
            return this
        }

        /**
         * Every call replaces all positive-button fields. Omitted arguments reset url, color,
         * countdown and click to their defaults.
         */
        fun setPositiveButton(
            textRes: Int = 0, text: String? = null, colorInt: Int = 0,
            url: String? = null, countDownSecond: Int = 0, dismissWhenClick: Boolean = true,
            click: ((Activity) -> Unit)? = null
        ): Builder {
            alertItem.okText = when {
                textRes != 0 -> context.resources.getString(textRes).toString()
                else -> text
            }
            alertItem.okUrl = url
            alertItem.onOkHandler = click
            alertItem.okTextColor = colorInt
            alertItem.okCountDown = countDownSecond
            alertItem.isCloseWhenSubmit = dismissWhenClick
            return this
        }

        fun setNegativeButton(
            textRes: Int = 0, text: String? = null, colorInt: Int = 0,
            url: String? = null, dismissWhenClick: Boolean = true, click: ((Activity) -> Unit)? = null
        ): Builder {
            alertItem.cancelText = when {
                textRes != 0 -> context.resources.getString(textRes).toString()
                else -> text
            }
            alertItem.cancelTextColor = colorInt
            alertItem.cancelUrl = url
            alertItem.onCancel = click
            alertItem.isCloseWhenCancel = dismissWhenClick
            return this
        }

        /**
         * txtColor here is a color resource id resolved through ContextCompat. The String overload
         * below takes a color int.
         */
        fun addSelectedItem(textRes: Int, txtColor: Int = R.color.dialog_txt_selected_item
                            , click: (() -> Unit)? = null): Builder {
            return addSelectedItem(context.resources.getString(textRes)
                    , ContextCompat.getColor(context, txtColor), click)
        }

        fun addSelectedItem(text: String, txtColor: Int = Color.parseColor("#022047")
                            , click: (() -> Unit)? = null): Builder {
            // Items accumulate in call order and duplicates are kept.
            alertItem.selectedItems.add(SelectItem(text, txtColor, click))
            return this
        }

        fun doOnDimiss(click: () -> Unit): Builder {
            alertItem.onDismiss = click
            return this
        }

        /**
         * 是否显示关闭按钮
         */
        fun setShowClose(show: Boolean): Builder {
            alertItem.isShowClose = show
            return this
        }

        /**
         * 设置需申请的权限
         */
        fun setPermissions(permissions: List<String>?): Builder {
            alertItem.permissions = permissions
            return this
        }

        /**
         * 添加自定义View
         */
        fun setCustomViewCallBack(callback: (RelativeLayout) -> Unit): Builder {
            alertItem.customViewCallBack = callback
            return this
        }

        /**
         * The builder's context is passed on and used as the launch context.
         */
        fun show() {
            FlyDialog.showCommonAlertDialog(alertItem, context)
        }

        /**
         * This shows a Dialog in place with the builder's context instead of starting a dialog
         * Activity.
         */
        fun showRealCommonDialog() {
            FlyDialog.showRealCommonDialog(alertItem, context)
        }
    }

    companion object {

        /**
         * Display common alert dialog.
         *
         * Only display dialog title and positive button(single button).
         *
         * @param title Alert title.
         * @param context Context object is for loading resource.
         */
        @Synchronized
        fun showCommonAlertDialog(title: String, context: Context? = null) {
            val alertItem = FlyAlertItem()
            alertItem.alertTitle = title
            // The default OK text is loaded first, so a missing context throws before anything is
            // shown.
            alertItem.okText = ensureContext(context).getString(R.string.dialog_ok)
            showCommonAlertDialog(alertItem, context)
        }

        /**
         * Display common alert dialog.
         *
         * Only display dialog title, dialog message and
         * positive button(single button).
         *
         * @param title Alert title.
         * @param message Alert message.
         * @param context Context object is for loading resource.
         */
        @Synchronized
        fun showCommonAlertDialog(title: String, message: String, context: Context? = null) {
            val alertItem = FlyAlertItem()
            alertItem.alertTitle = title
            alertItem.okText = ensureContext(context).getString(R.string.dialog_ok)
            alertItem.alertContent = message

            showCommonAlertDialog(alertItem, context)
        }

        /**
         * display common alert dailog.
         *
         * only display dialog title, dialog message and
         * positive button(single button).
         *
         * @param title   alert title.
         * @param message   alert message.
         * @param okText   positive text.
         * @param context   context object is for loading resource.
         */
        @Synchronized
        fun showCommonAlertDialog(title: String, message: String, okText: String,
                                  context: Context? = null) {
            val alertItem = FlyAlertItem()
            alertItem.alertTitle = title
            alertItem.alertContent = message
            alertItem.okText = okText

            showCommonAlertDialog(alertItem, context)
        }

        /**
         * display common alert dailog.
         *
         * @param item   alert data object.
         * @param context   context object is for loading resource.
         */
        @Synchronized
        fun showCommonAlertDialog(item: FlyAlertItem?, context: Context? = null) {
            if (item != null) {
                // An image-only item is not mix style, so it goes to the plain activity. Image
                // dialogs go through showImageDialog.
                val activityClz: Class<out Activity> = if (item.isMixStyle()) FlyMixDialogActivity::class.java else FlyPlainDialogActivity::class.java
                val intent = Intent(ensureContext(context), activityClz)
                // NEW_TASK is required because the context may be the application context, which
                // cannot start an activity without it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The item is handed over through setSData rather than intent extras, before
                // startActivity is called.
                FlyBaseDialogActivity.sData = item
                ensureContext(context).startActivity(intent)
            }
        }

        /**
         * Display image alert dialog.
         *
         * @param item Alert object.
         * @param context Context object
         */
        @Synchronized
        fun showImageDialog(item: FlyAlertItem, context: Context? = null) {
            // A height of 0 is passed when no height is given.
            showImageDialog(item, 0, context)
        }

        /**
         * Display image dialog
         *
         * @param item Alert object.
         * @param imageHeight Image dialog height.
         * @param context Context object
         */
        @Synchronized
        private fun showImageDialog(item: FlyAlertItem?, imageHeight: Int, context: Context? = null) {
            if (item != null) {
                val intent = Intent(ensureContext(context), FlyImageDialogActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                FlyBaseDialogActivity.sData = item
                FlyImageDialogActivity.sImageHeight = imageHeight
                ensureContext(context).startActivity(intent)
            }
        }

        /**
         * An explicit context takes priority over the configured application context. If both are
         * null, this throws RuntimeException("context be null").
         */
        private fun ensureContext(context: Context?): Context {
            var mContext = context
            if (mContext == null) {
                mContext = FlyDialogConfig.application?.applicationContext
            }
            if (mContext == null)
                throw RuntimeException("context be null")
            return mContext
        }

        /**
         * display common alert dailog directly, as a mix dialog or a plain dialog.
         *
         * @param item   alert data object.
         * @param context   context object is for loading resource.
         */
        @Synchronized
        fun showRealCommonDialog(item: FlyAlertItem, context: Context) {
            // The same mix/plain rule as showCommonAlertDialog applies, but an image-only item
            // gets a PlainDialog.
            if (item.isMixStyle()) {
                var dialog: MixDialog = MixDialog(item, context)
                dialog.show()
            } else {
                var dialog: PlainDialog = PlainDialog(item, context)
                dialog.show()
            }
        }

        fun build(context: Context): Builder {
            return Builder(context)
        }
    }
}
