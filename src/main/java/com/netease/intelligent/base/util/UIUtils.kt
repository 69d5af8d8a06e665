/*
 * Converts dp and sp to pixels, reports screen, status bar, navigation bar and action bar sizes,
 * shows toasts through ToastExt, opens and closes the soft keyboard, tints drawables, draws views
 * into bitmaps and loads images with Glide. Screen width, height and status bar height are cached
 * in public fields filled by reInitDisplayParams or initStatusBarHeight. Each size getter returns
 * its cached value when it is above zero and otherwise reads the live display metrics or the
 * system dimension. The two cache clears return cold flows that do nothing until collected.
 */
package com.netease.intelligent.base.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.core.graphics.drawable.DrawableCompat
import code.solution.base.BaseApplication
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.netease.intelligent.base.widget.toast.ToastExt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Screen sizes, dp/sp conversion, toasts, the soft keyboard and Glide image loading.
 * The sizes are kept both as fields (screenWidth, statusBarHeight) and behind getters.
 */
object UIUtils {

    /**
     * Pixel width from reInitDisplayParams; while it is still zero, getScreenWidth reads live
     * metrics instead.
     */
    @JvmField
    var screenWidth = 0

    /**
     * Pixel height, set by reInitDisplayParams or by initStatusBarHeight when that is given a
     * positive height.
     */
    @JvmField
    var screenHeight = 0

    @JvmField
    var statusBarHeight = 0

    /**
     * True once initStatusBarHeight was called with a laid-out content area (contentHeight above
     * zero).
     */
    private var sHasInitStatusBar = false

    /**
     * Read anew on each access, so conversions follow the current density; uses system resources
     * while BaseApplication has no context.
     */
    private val metrics get() = (BaseApplication.getContext()?.resources ?: Resources.getSystem()).displayMetrics

    /**
     * Overwrites all three cached sizes from the given context; the status bar height comes from
     * the system dimension, replacing any measured value.
     */
    @JvmStatic
    fun reInitDisplayParams(context: Context) {
        val dm = context.resources.displayMetrics
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        statusBarHeight = calculateStatusBar()
    }

    @JvmStatic
    fun dip2px(dp: Int): Int = dip2px(dp.toFloat())

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.75, 3 dp is 8.25 +
     * 0.5 = 8.75, giving 8 px.
     */
    @JvmStatic
    fun dip2px(dp: Float): Int = (dp * metrics.density + 0.5f).toInt()

    /**
     * Same rounding with scaledDensity, which includes the user's font scale: 14 sp at 3.3 gives
     * 46.2 + 0.5 = 46.7, so 46 px.
     */
    @JvmStatic
    fun sp2px(sp: Int): Int = (sp * metrics.scaledDensity + 0.5f).toInt()

    @JvmStatic
    fun getDensity(context: Context): Float = context.resources.displayMetrics.density

    @JvmStatic
    fun getScreenWidth(): Int = if (screenWidth > 0) screenWidth else metrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = if (screenHeight > 0) screenHeight else metrics.heightPixels

    /**
     * A measured height stored by initStatusBarHeight wins; zero falls back to the system's
     * declared dimension.
     */
    @JvmStatic
    fun getStatusBarHeight(): Int = if (statusBarHeight > 0) statusBarHeight else calculateStatusBar()

    @JvmStatic
    fun getNavBarHeight(): Int = dimenOf("navigation_bar_height")

    /** The status bar height the system declares, in px. */
    @JvmStatic
    fun calculateStatusBar(): Int = dimenOf("status_bar_height")

    /**
     * Looks the dimension up by name in the platform's own resources; an undefined name gives id
     * 0, and the method then returns 0 rather than throwing.
     */
    private fun dimenOf(name: String): Int {
        val res = Resources.getSystem()
        val id = res.getIdentifier(name, "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** Records the measured status bar once a window has been laid out (BaseActivity). */
    @JvmStatic
    fun initStatusBarHeight(statusBarHeight: Int, contentHeight: Int, screenHeight: Int) {
        // Stored even when zero; a zero makes getStatusBarHeight fall back to the system
        // dimension.
        this.statusBarHeight = statusBarHeight
        // A non-positive height keeps the previously cached value.
        if (screenHeight > 0) this.screenHeight = screenHeight
        sHasInitStatusBar = contentHeight > 0
        BaseApplication.setStatusBarHeight(statusBarHeight)
    }

    @JvmStatic
    fun getSHasInitStatusBar(): Boolean = sHasInitStatusBar

    @JvmStatic
    fun getActionBarSize(activity: Activity): Float {
        val tv = TypedValue()
        // With resolveRefs true, theme references are followed to the final dimension; a theme
        // without the attribute yields 0.
        return if (activity.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Turns the packed value and unit into pixels using the activity's metrics.
            TypedValue.complexToDimension(tv.data, activity.resources.displayMetrics)
        } else 0f
    }

    @JvmStatic
    fun showToast(message: String?) = ToastExt.showToast(message)

    @JvmStatic
    fun showToast(context: Context?, message: String?) = ToastExt.showToast(message)

    @JvmStatic
    fun showToast(context: Context?, @StringRes messageRes: Int) = ToastExt.showToast(messageRes = messageRes)

    @JvmStatic
    fun showSoftInput(view: View?) {
        // A null view makes the call a no-op.
        view ?: return
        // The view takes focus first so the input method has a target.
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun showSoftInput(activity: Activity?, view: View?) = showSoftInput(view)

    @JvmStatic
    fun hideSoftInput(view: View?) {
        view ?: return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Falls back to the activity's focused view; with neither, nothing happens.
     */
    @JvmStatic
    fun hideSoftInput(activity: Activity?, view: View?) = hideSoftInput(view ?: activity?.currentFocus)

    /** A tinted copy of [drawable]. */
    @JvmStatic
    fun tintDrawable(drawable: Drawable, color: Int): Drawable =
        DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, color) }

    /** Draws [view] into a bitmap, leaving out [topOffset] px at the top. */
    @JvmStatic
    fun screenshotFromView(view: View, topOffset: Int): Bitmap {
        // The view must have a non-zero width; the height shrinks by topOffset but stays at least
        // 1 px, because createBitmap rejects zero sizes.
        val bitmap = Bitmap.createBitmap(view.width, maxOf(1, view.height - topOffset), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Shifting the canvas up puts the row at topOffset onto bitmap row 0: height 800 and
        // offset 60 give a 740 px bitmap holding rows 60 to 799.
        canvas.translate(0f, -topOffset.toFloat())
        view.draw(canvas)
        return bitmap
    }

    /** Loads a url, Uri, Bitmap, File or drawable id into [imageView]. */
    @JvmStatic
    fun loadImage(source: Any?, imageView: ImageView?) {
        imageView ?: return
        // Glide.with(view) ties the request to the lifecycle of the view's host, and into()
        // replaces any earlier load into the same view.
        Glide.with(imageView).load(source).into(imageView)
    }

    @JvmStatic
    fun loadImage(source: Any?, imageView: ImageView?, placeholder: Int, error: Int) {
        imageView ?: return
        Glide.with(imageView).load(source).placeholder(placeholder).error(error).into(imageView)
    }

    @JvmStatic
    fun loadImage(source: Any?, imageView: ImageView?, target: Target<Bitmap>) {
        // Without an image view, the request is bound to the application context and outlives any
        // activity.
        val context = imageView?.context ?: BaseApplication.getContext()
        Glide.with(context).asBitmap().load(source).into(target)
    }

    @JvmStatic
    fun loadImage(context: Context, source: Any?, target: CustomTarget<Bitmap>) {
        Glide.with(context).asBitmap().load(source).into(target)
    }

    /** Clears Glide's memory cache, on the main thread as Glide requires. */
    @JvmStatic
    fun clearMemory(context: Context): Flow<Boolean> =
        flow { Glide.get(context).clearMemory(); emit(true) }.flowOn(Dispatchers.Main)

    /** Clears Glide's disk cache, off the main thread as Glide requires. */
    @JvmStatic
    fun clearDiskCache(context: Context): Flow<Boolean> =
        flow { Glide.get(context).clearDiskCache(); emit(true) }.flowOn(Dispatchers.IO)
}
