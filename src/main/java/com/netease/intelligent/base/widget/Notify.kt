/*
 * Shows a full-width, fixed-height banner popup just below the status bar and action bar. A Type
 * supplies its icon and its text, control and background colors. Builder collects the options and
 * passes them to the private constructor, which inflates the layout and applies everything once;
 * setMessage can change the text afterwards. show() keeps reposting itself until the activity
 * window can host a popup.
 */
package com.netease.intelligent.base.widget

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.widget.ImageViewCompat

import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.UIUtils

import kotlin.properties.Delegates

class Notify private constructor(
    val activity: Activity,
    type: Type,
    icon: Drawable?,
    message: String?,
    onClickListener: (() -> Unit)?,
    iconVisible: Boolean,
    cancelable: Boolean,
) : PopupWindow(activity) {

    /**
     * Every field is a resource id: icon is a drawable and the rest are colors. They are resolved
     * against the activity's resources in init.
     */
    enum class Type(
        val icon: Int,
        val textColor: Int,
        val controlColor: Int,
        val backgroundColor: Int,
    ) {
        Warning(
            R.drawable.ic_notify_warning,
            R.color.warning_2,
            R.color.warning_2,
            R.color.orange_200_FFF6E4,
        ),
        Hint(
            R.drawable.ic_notify_hint,
            R.color.brand_blue,
            R.color.brand_blue,
            R.color.blue_100_EBEDFF,
        ),
        Success(
            R.drawable.ic_notify_success,
            R.color.success_2,
            R.color.success_2,
            R.color.green_200_CFF8EB,
        ),
        Fail(
            R.drawable.ic_notify_fail,
            R.color.error_2,
            R.color.error_2,
            R.color.red_200_FFEAEA,
        ),
        Description(
            R.drawable.ic_notify_hint,
            R.color.txt_1,
            R.color.gray_800_98A1B1,
            R.color.white,
        );
    }

    /**
     * Defaults are the Warning type, a visible icon, no message, no click action and not
     * cancelable.
     */
    class Builder(val activity: Activity) {

        private var type = Type.Warning
        private var icon: Drawable? = null
        private var message: String? = null
        private var onClickListener: (() -> Unit)? = null
        private var iconVisible = true
        private var cancelable = false

        fun setType(type: Type): Builder {
            this@Builder.type = type
            return this
        }

        fun setIcon(icon: Int): Builder {
            this.icon = activity.getDrawable(icon)
            return this
        }

        fun setIcon(icon: Drawable): Builder {
            this.icon = icon
            return this
        }

        fun setMessage(messageId: Int): Builder {
            this.message = activity.getString(messageId)
            return this
        }

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        fun setOnClickListener(listener: (() -> Unit)?): Builder {
            this.onClickListener = listener
            return this
        }

        fun setIconVisible(iconVisible: Boolean): Builder {
            this.iconVisible = iconVisible
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun build(): Notify {
            return Notify(
                activity,
                type,
                icon,
                message,
                onClickListener,
                iconVisible,
                cancelable
            )
        }

        /**
         * Each call builds and shows a new popup.
         */
        fun show(): Notify {
            val notify = build()
            notify.show()
            return notify
        }
    }

    private lateinit var mIconIV: ImageView
    private lateinit var mMessageTV: TextView
    private lateinit var mControlIV: ImageView
    /**
     * Delegates.notNull throws if this is read before it is assigned. It is set at the end of
     * init, before show() can read it.
     */
    private var mShowOffsetY by Delegates.notNull<Int>()

    init {
        contentView = LayoutInflater.from(activity).inflate(R.layout.widget_notify, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = HEIGHT
        // The popup is neither focusable nor outside-touchable, so a touch outside does not
        // dismiss it. It goes away only through the close control or a dismiss() call.
        isFocusable = false
        isOutsideTouchable = false

        mIconIV = contentView.findViewById(R.id.iv_icon)
        mMessageTV = contentView.findViewById(R.id.tv_message)
        mControlIV = contentView.findViewById(R.id.iv_control)

        // 图标
        if (iconVisible) {
            mIconIV.visibility = View.VISIBLE
            // A custom icon overrides the type's icon. Neither is applied when iconVisible is
            // false.
            if (null != icon) {
                mIconIV.setImageDrawable(icon)
            } else {
                mIconIV.setImageResource(type.icon)
            }
        } else {
            mIconIV.visibility = View.GONE
        }

        // 提示文案
        mMessageTV.text = message
        mMessageTV.setTextColor(activity.resources.getColor(type.textColor))

        // 背景色
        setBackgroundDrawable(ColorDrawable(activity.resources.getColor(type.backgroundColor)))

        // 控件
        if (null != onClickListener) {
            // A click listener takes priority over cancelable. The whole banner becomes clickable
            // and shows an arrow, and no close control appears even if cancelable is true.
            mControlIV.visibility = View.VISIBLE
            mControlIV.setImageResource(R.drawable.ic_arrow_right)
            contentView.setOnClickListener { onClickListener() }
        } else if (cancelable) {
            mControlIV.visibility = View.VISIBLE
            mControlIV.setImageResource(R.drawable.ic_close)
            // Only the close icon dismisses; the banner body gets no listener in this case.
            mControlIV.setOnClickListener { dismiss() }
        } else {
            mControlIV.visibility = View.GONE
        }
        // The tint is applied to whichever control is set, even when the control is hidden.
        ImageViewCompat.setImageTintList(
            mControlIV,
            ColorStateList.valueOf(activity.resources.getColor(type.controlColor))
        )

        // 偏移位置
        mShowOffsetY = (UIUtils.getActionBarSize(activity) + UIUtils.statusBarHeight).toInt()
    }

    fun setMessage(message: String?) {
        mMessageTV.text = message
    }

    fun show() {
        val window = activity.window
        // Showing needs an active window whose decor view already has a window token. Otherwise
        // the call reposts itself to the decor view's queue and retries, with no limit, until both
        // hold.
        if (
            window.isActive &&
            null != window.decorView.windowToken
        ) {
            // With top gravity, mShowOffsetY moves the banner down from the top edge by the status
            // bar plus action bar height.
            showAtLocation(
                window.decorView,
                Gravity.TOP or Gravity.CENTER,
                0,
                mShowOffsetY
            )
        } else {
            window.decorView.post { show() }
        }
    }

    override fun dismiss() {
        super.dismiss()
    }

    companion object {
        /**
         * Computed on first access and shared by every instance.
         */
        val HEIGHT by lazy { UIUtils.dip2px(45) }
    }
}
