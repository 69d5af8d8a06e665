/*
 * Shows toasts by adding their views straight to the WindowManager, one toast at a time. A single
 * main-looper handler, shared by every instance, holds the queue and the toast now on screen.
 * show() and cancel() only post messages to it. On each step the handler hides the current toast,
 * polls the next one, shows it through its TN and schedules the following step after the toast's
 * duration. The public setters and getters only read and write TN fields, which handleShow copies
 * into the window params when the toast is displayed.
 */
package com.netease.intelligent.base.widget.toast

import android.content.Context
import android.content.res.Resources
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.TextView

import androidx.annotation.IntDef
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat

import com.netease.intelligent.base.R

import java.util.LinkedList
import java.util.Queue

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Toast shown through the WindowManager; toasts are queued and displayed one after another.
 */
class CustomToast(context: Context) {
    /**
     * Holds this toast's layout and window state. Setters write here, and the values are only
     * copied into mParams in handleShow, so setGravity or setMargin called after show() still
     * apply if the toast is still waiting in the queue.
     */
    private val mTN: TN = TN()
    /**
     * LENGTH_LONG keeps the toast up for 3500 ms; any other value gives 2000 ms.
     */
    var duration: Int = 0
    /**
     * Must be set before show(), or show() throws. makeText sets it.
     */
    var view: View? = null

    val horizontalMargin: Float
        get() = mTN.mHorizontalMargin

    val verticalMargin: Float
        get() = mTN.mVerticalMargin

    val gravity: Int
        get() = mTN.mGravity

    val xOffset: Int
        get() = mTN.mX

    val yOffset: Int
        get() = mTN.mY

    val windowParams: WindowManager.LayoutParams
        get() = mTN.mParams

    init {
        mTN.mY = context.resources.getDimensionPixelSize(Resources.getSystem().getIdentifier("toast_y_offset", "dimen", "android"))
        mTN.mGravity = compatGetToastDefaultGravity(context)
    }

    /**
     * Uses the platform default gravity when the resource exists. When getIdentifier returns 0 it
     * falls back to bottom, centered horizontally.
     */
    private fun compatGetToastDefaultGravity(context: Context): Int {
        val gravityId =
                Resources.getSystem().getIdentifier("config_toastDefaultGravity", "integer", "android")
        return if (gravityId != 0) {
            context.resources.getInteger(gravityId)
        } else {
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        }
    }

    fun show() {
        if (view == null) {
            throw RuntimeException("setView must have been called")
        }
        // The view is captured at this moment. Replacing view later has no effect on this queued
        // entry unless show() is called again.
        mTN.mNextView = view
        // The work moves to the main-looper handler, so show() can be called from any thread.
        // Calling show() twice queues the toast twice, and it then displays twice in a row,
        // because handleHide clears mView between the two.
        mHandler.obtainMessage(MSG_ENQUEUE_TOAST, this).sendToTarget()
    }

    fun cancel() {
        // The handler removes only the first queued copy of this toast. If it is the one on
        // screen, it is replaced at once.
        mHandler.obtainMessage(MSG_CANCEL_TOAST, this).sendToTarget()
    }

    fun setMargin(horizontalMargin: Float, verticalMargin: Float) {
        mTN.mHorizontalMargin = horizontalMargin
        mTN.mVerticalMargin = verticalMargin
    }

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        mTN.mGravity = gravity
        mTN.mX = xOffset
        mTN.mY = yOffset
    }

    /**
     * Source-only retention, so this marker exists for lint checks and is gone at runtime.
     */
    @IntDef(LENGTH_SHORT, LENGTH_LONG)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Duration

    /**
     * Per-toast window state. Its methods run only from the shared handler, so only on the main
     * thread.
     */
    private class TN {
        internal val mParams: WindowManager.LayoutParams
        internal var mGravity: Int = 0
        internal var mX: Int = 0
        internal var mY: Int = 0
        internal var mHorizontalMargin: Float = 0f
        internal var mVerticalMargin: Float = 0f
        internal var mView: View? = null
        internal var mNextView: View? = null
        internal var mWM: WindowManager? = null

        init {
            mParams = WindowManager.LayoutParams()
            mParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            mParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            mParams.format = PixelFormat.TRANSLUCENT
            mParams.windowAnimations = R.style.WidgetToast_Animation
            mParams.type = WindowManager.LayoutParams.TYPE_TOAST
            mParams.setTitle("Toast")
            // The window cannot be touched or focused, so input goes to the app beneath it, and it
            // keeps the screen on while it is visible.
            mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        }

        fun handleShow() {
            // Acts only when the queued view differs from the attached one. The old view is
            // detached first.
            if (mView != mNextView) {
                handleHide()

                mView = mNextView
                val context = mNextView!!.context.applicationContext

                val packageName = mView!!.context.packageName
                val windowContext = context ?: mView!!.context
                mWM = windowContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // Resolves relative gravity against the view's layout direction, so START becomes
                // RIGHT in a right-to-left layout.
                val gravity = GravityCompat.getAbsoluteGravity(mGravity, ViewCompat.getLayoutDirection(mView!!))
                mParams.gravity = gravity
                // With fill gravity, a weight of 1 stretches the window across that axis.
                if (gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.FILL_HORIZONTAL) {
                    mParams.horizontalWeight = 1.0f
                }
                if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.FILL_VERTICAL) {
                    mParams.verticalWeight = 1.0f
                }
                mParams.x = mX
                mParams.y = mY
                mParams.verticalMargin = mVerticalMargin
                mParams.horizontalMargin = mHorizontalMargin
                mParams.packageName = packageName
                // A view that still has a parent is removed first, so addView never receives an
                // already attached view.
                if (mView!!.parent != null) {
                    mWM?.removeView(mView)
                }
                // If addView throws, the exception ends here and no accessibility event is sent.
                try {
                    mWM?.addView(mView, mParams)
                    trySendAccessibilityEvent()
                } catch (e: Exception) {
                }

            }
        }

        /**
         * Announces the toast as a notification state change, with content filled in by the view's
         * own population. It does nothing when accessibility is off.
         */
        private fun trySendAccessibilityEvent() {
            val accessibilityManager = mView!!.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            if (!accessibilityManager.isEnabled) {
                return
            }
            val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED)
            event.className = javaClass.name
            event.packageName = mView!!.context.packageName
            mView!!.dispatchPopulateAccessibilityEvent(event)
            accessibilityManager.sendAccessibilityEvent(event)
        }

        fun handleHide() {
            // Clearing mView lets a later handleShow with the same view attach it again.
            if (mView != null) {
                if (mView!!.parent != null) {
                    mWM?.removeView(mView)
                }
                mView = null
            }
        }
    }

    companion object {
        const val LENGTH_SHORT = 0

        const val LENGTH_LONG = 1

        internal val MSG_ENQUEUE_TOAST = 1
        internal val MSG_CANCEL_TOAST = 2
        internal val MSG_NEXT_TOAST = 3

        /**
         * The queue and the current toast are read and changed only inside handleMessage, so
         * always on the main thread.
         */
        internal val mHandler = object : Handler(Looper.getMainLooper()) {
            internal var mTQ: Queue<CustomToast> = LinkedList()
            internal var mCurrentToast: CustomToast? = null
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_ENQUEUE_TOAST -> {
                        mTQ.add(msg.obj as CustomToast)
                        // If a toast is already showing, the new one waits for that toast's
                        // timeout message.
                        if (mCurrentToast == null) {
                            sendEmptyMessage(MSG_NEXT_TOAST)
                        }
                    }
                    MSG_CANCEL_TOAST -> {
                        mTQ.remove(msg.obj as CustomToast)
                        // Cancelling a toast that is only queued just removes it. Cancelling the
                        // one on screen drops its pending timeout and advances at once.
                        if (mCurrentToast == msg.obj) {
                            removeMessages(MSG_NEXT_TOAST)
                            sendEmptyMessage(MSG_NEXT_TOAST)
                        }
                    }
                    MSG_NEXT_TOAST -> {
                        mCurrentToast?.mTN?.handleHide()
                        // poll() returns null on an empty queue, which leaves the handler idle
                        // with mCurrentToast null, so the next enqueue starts it again.
                        mCurrentToast = mTQ.poll()
                        if (mCurrentToast != null) {
                            mCurrentToast?.mTN?.handleShow()
                            // For example, a LENGTH_LONG toast schedules the next step at 3500 ms,
                            // and that message hides it.
                            sendEmptyMessageDelayed(MSG_NEXT_TOAST, if (mCurrentToast!!.duration == LENGTH_LONG) 3500 else 2000)
                        }
                    }
                }
            }
        }

        /**
         * Builds the view from the platform transient_notification layout and puts the text into
         * its android message TextView.
         */
        fun makeText(context: Context, text: CharSequence, duration: Int): CustomToast {
            val result = CustomToast(context)

            val inflate = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val systemNotiLayoutId = Resources.getSystem().getIdentifier("transient_notification", "layout", "android")
            val v = inflate.inflate(systemNotiLayoutId, null)
            val tv = v.findViewById<View>(Resources.getSystem().getIdentifier("message", "id", "android")) as TextView
            tv.text = text
            result.view = v
            result.duration = duration

            return result
        }


        @Throws(Resources.NotFoundException::class)
        fun makeText(context: Context, resId: Int, duration: Int): CustomToast {
            // getString throws Resources.NotFoundException for an unknown resId before any toast
            // is built.
            return makeText(context, context.getString(resId), duration)
        }
    }
}
