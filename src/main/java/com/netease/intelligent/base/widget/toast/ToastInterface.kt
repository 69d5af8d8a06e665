/*
 * Two adapters put the platform Toast and CustomToast behind one interface. Each forwards every
 * property and call straight to the object it wraps, so callers can pick either at runtime and use
 * it the same way.
 */
package com.netease.intelligent.base.widget.toast

import android.view.View
import android.widget.Toast

/** One face for the system Toast and for CustomToast (used when notifications are off). */
interface ToastInterface {
    var view: View?
    var duration: Int
    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int)
    fun show()
    fun cancel()
}

class ToastAdapter(private val toast: Toast) : ToastInterface {
    /**
     * The platform marks Toast's view accessors deprecated, and this suppresses that warning.
     */
    @Suppress("DEPRECATION")
    override var view: View?
        get() = toast.view
        set(value) { toast.view = value }
    override var duration: Int
        get() = toast.duration
        set(value) { toast.duration = value }

    override fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) = toast.setGravity(gravity, xOffset, yOffset)
    override fun show() = toast.show()
    override fun cancel() = toast.cancel()
}

/**
 * Same plain forwarding for CustomToast, whose members match the interface by name.
 */
class CustomToastAdapter(private val toast: CustomToast) : ToastInterface {
    override var view: View?
        get() = toast.view
        set(value) { toast.view = value }
    override var duration: Int
        get() = toast.duration
        set(value) { toast.duration = value }

    override fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) = toast.setGravity(gravity, xOffset, yOffset)
    override fun show() = toast.show()
    override fun cancel() = toast.cancel()
}
