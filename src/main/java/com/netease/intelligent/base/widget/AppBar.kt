/*
 * Wraps an inflated AppBarLayout, Toolbar and divider in one view whose look comes from a theme
 * code and is then adjusted by single setters. The constructor reads the XML attributes, then
 * calls setTheme, then setNavigationType, then re-applies only the attributes that were actually
 * set, so explicit values win over the theme. Theme and color setters send colors to the toolbar,
 * to the background and, through SystemUiUtil, to the status bar. The navigation icon is tinted
 * with the last color stored by setNavigationColor. When attached to a BaseActivity, the view
 * installs its toolbar as the support action bar.
 */
package com.netease.intelligent.base.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import code.solution.util.SystemBarTintManager
import code.solution.util.SystemUiUtil

import com.google.android.material.appbar.AppBarLayout
import com.netease.intelligent.base.R
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.withAlpha
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.xiaomi.XMUtil

import kotlin.properties.Delegates

/**
 * Status bar and action bar work needs an Activity context; with any other context the tint
 * manager stays null and those steps are skipped.
 */
class AppBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Created only when the context is an Activity, and handed to SystemUiUtil.initSystemBar; null
     * otherwise.
     */
    private var mTintManager: SystemBarTintManager? = null
    private val mAppBarLayout by bindView<AppBarLayout>(this, R.id.appBarLayout)
    private val mToolbar by bindView<Toolbar>(this, R.id.toolbar)
    private val mDivider by bindView<View>(this, R.id.view_divider)
    /**
     * Decides whether onAttachedToWindow asks SystemUiUtil to fit the activity to system windows.
     * Delegates.notNull throws if this is read before it is assigned; setTheme assigns it for each
     * of the four known themes.
     */
    private var mFitsSystemWindows by Delegates.notNull<Boolean>()
    /**
     * Tint for every navigation icon set later; setTheme assigns it through setNavigationColor,
     * which is why init calls setTheme before setNavigationType.
     */
    private var mNavigationIconColor by Delegates.notNull<Int>()

    /**
     * Theme and navigation codes are the integers read from the app_bar_theme and
     * app_bar_navigation_type attributes; any other value makes setTheme or setNavigationType do
     * nothing.
     */
    companion object {
        val THEME_LIGHT = 0
        val THEME_DARK = 1
        val THEME_LIGHT_TRANSPARENT = 2
        val THEME_DARK_TRANSPARENT = 3

        val NAVIGATION_TYPE_BACK = 0
        val NAVIGATION_TYPE_CLOSE = 1

        val COLOR_TEXT_LIGHT = R.color.black_900T_022047
        val COLOR_TEXT_DARK = R.color.gray_100_FFFFFF
        val COLOR_TEXT_LIGHT_TRANSPARENT = R.color.black_900T_022047
        val COLOR_TEXT_DARK_TRANSPARENT = R.color.gray_100_FFFFFF

        val COLOR_BACKGROUND_LIGHT = R.color.white
        val COLOR_BACKGROUND_DARK = R.color.brand_blue
        val COLOR_BACKGROUND_TRANSPARENT = R.color.transparent

        val COLOR_STATUS_BAR_LOLLIPOP = R.color.gray_700B_A4AEBD

        val DRAWABLE_NAVIGATION_ICON_BACK = R.drawable.ic_arrow_back
        val DRAWABLE_NAVIGATION_ICON_CLOSE = R.drawable.ic_close
    }

    init {
        (context as? Activity)?.let { mTintManager = SystemBarTintManager(it) }
        View.inflate(context, R.layout.widget_app_bar, this)

        // The nullable holders record which attributes were present, so only those override the
        // theme further down.
        var theme: Int = THEME_LIGHT
        var navigationType: Int = NAVIGATION_TYPE_BACK
        var fitsSystemWindows: Boolean? = null
        var dividerVisible: Boolean? = null
        var titleColor: Int? = null
        var navigationColor: Int? = null
        var backgroundColor: Int? = null
        var statusBarColor: Int? = null
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.AppBar)
            theme = a.getInt(R.styleable.AppBar_app_bar_theme, theme)
            navigationType = a.getInt(R.styleable.AppBar_app_bar_navigation_type, navigationType)
            if (a.hasValue(R.styleable.AppBar_app_bar_fits_system_windows)) {
                // The default of true is never used, because hasValue was checked first.
                fitsSystemWindows = a.getBoolean(R.styleable.AppBar_app_bar_fits_system_windows, true)
            }
            if (a.hasValue(R.styleable.AppBar_app_bar_divider_visible)) {
                dividerVisible = a.getBoolean(R.styleable.AppBar_app_bar_divider_visible, true)
            }
            if (a.hasValue(R.styleable.AppBar_app_bar_title_color)) {
                titleColor = a.getColor(R.styleable.AppBar_app_bar_title_color, 0)
            }
            if (a.hasValue(R.styleable.AppBar_app_bar_navigation_color)) {
                navigationColor = a.getColor(R.styleable.AppBar_app_bar_navigation_color, 0)
            }
            if (a.hasValue(R.styleable.AppBar_app_bar_background_color)) {
                backgroundColor = a.getColor(R.styleable.AppBar_app_bar_background_color, 0)
            }
            if (a.hasValue(R.styleable.AppBar_app_bar_status_bar_color)) {
                statusBarColor = a.getColor(R.styleable.AppBar_app_bar_status_bar_color, 0)
            }
            // Returns the TypedArray to the framework; it must not be read after this.
            a.recycle()
        }

        /**
         * Apply the theme first, then override it with any explicitly set attributes.
         */
        setTheme(theme)
        setNavigationType(navigationType)

        // Only the stored flag changes here; the View's own fitsSystemWindows keeps the value that
        // setTheme gave it.
        fitsSystemWindows?.let { mFitsSystemWindows = it }
        dividerVisible?.let { setDivideVisible(it) }
        titleColor?.let { setTitleColor(it) }
        navigationColor?.let { setNavigationColor(it) }
        backgroundColor?.let { setBackgroundColor(it) }
        statusBarColor?.let { setStatusBarColor(it) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Action bar wiring happens only for a BaseActivity; with any other context the toolbar
        // stays standalone.
        val activity = context as? BaseActivity ?: return
        activity.setSupportActionBar(mToolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setDisplayShowHomeEnabled(true)

        if (mFitsSystemWindows) {
            SystemUiUtil.setFitsSystemWindows(context as Activity)
        }
    }

    /**
     * Opaque themes color the status bar to match the background, show the divider, keep this view
     * from fitting system windows and let onAttachedToWindow fit the activity instead. Transparent
     * themes swap both flags, hide the divider and leave the status bar color untouched. On API 23
     * and above, the light themes set the light status bar flag and the dark themes clear all
     * flags; XMUtil.setStatusBarDarkMode is also called when XMUtil.isMIUI() returns true.
     */
    fun setTheme(theme: Int) {

        when (theme) {
            THEME_LIGHT -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Assignment replaces every systemUiVisibility flag, not only the light status
                    // bar bit.
                    systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    if (XMUtil.isMIUI() && context is Activity) {
                        XMUtil.setStatusBarDarkMode(true, context as Activity)
                    }
                }
                setTitleColor(resources.getColor(COLOR_TEXT_LIGHT))
                setNavigationColor(resources.getColor(COLOR_TEXT_LIGHT))
                setBackgroundColor(resources.getColor(COLOR_BACKGROUND_LIGHT))
                setStatusBarColor(resources.getColor(COLOR_BACKGROUND_LIGHT))
                setDivideVisible(true)
                fitsSystemWindows = false
                mFitsSystemWindows = true
            }
            THEME_DARK -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    systemUiVisibility = 0
                    if (XMUtil.isMIUI() && context is Activity) {
                        XMUtil.setStatusBarDarkMode(false, context as Activity)
                    }
                }
                setTitleColor(resources.getColor(COLOR_TEXT_DARK))
                setNavigationColor(resources.getColor(COLOR_TEXT_DARK))
                setBackgroundColor(resources.getColor(COLOR_BACKGROUND_DARK))
                setStatusBarColor(resources.getColor(COLOR_BACKGROUND_DARK))
                setDivideVisible(true)
                fitsSystemWindows = false
                mFitsSystemWindows = true
            }
            THEME_LIGHT_TRANSPARENT -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    if (XMUtil.isMIUI() && context is Activity) {
                        XMUtil.setStatusBarDarkMode(true, context as Activity)
                    }
                }
                setTitleColor(resources.getColor(COLOR_TEXT_LIGHT_TRANSPARENT))
                setNavigationColor(resources.getColor(COLOR_TEXT_LIGHT_TRANSPARENT))
                setBackgroundColor(resources.getColor(COLOR_BACKGROUND_TRANSPARENT))
                setDivideVisible(false)
                fitsSystemWindows = true
                mFitsSystemWindows = false
            }
            THEME_DARK_TRANSPARENT -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    systemUiVisibility = 0
                    if (XMUtil.isMIUI() && context is Activity) {
                        XMUtil.setStatusBarDarkMode(false, context as Activity)
                    }
                }
                setTitleColor(resources.getColor(COLOR_TEXT_DARK_TRANSPARENT))
                setNavigationColor(resources.getColor(COLOR_TEXT_DARK_TRANSPARENT))
                setBackgroundColor(resources.getColor(COLOR_BACKGROUND_TRANSPARENT))
                setDivideVisible(false)
                fitsSystemWindows = true
                mFitsSystemWindows = false
            }
        }
    }

    /**
     * Unknown codes leave the current icon in place.
     */
    fun setNavigationType(navigationType: Int) {
        when (navigationType) {
            NAVIGATION_TYPE_BACK -> setNavigationIcon(DRAWABLE_NAVIGATION_ICON_BACK)
            NAVIGATION_TYPE_CLOSE -> setNavigationIcon(DRAWABLE_NAVIGATION_ICON_CLOSE)
        }
    }

    fun setDivideVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden divider takes no space in the layout.
        mDivider.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTitle(title: String) {
        mToolbar.title = title
    }

    /**
     * The subtitle always shares the title color.
     */
    fun setTitleColor(color: Int) {
        mToolbar.setTitleTextColor(color)
        mToolbar.setSubtitleTextColor(color)
    }

    /**
     * Colors both this container and the inner AppBarLayout, so a transparent color leaves both
     * see-through.
     */
    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        mAppBarLayout.setBackgroundColor(color)
    }

    /**
     * Does nothing unless the context is a BaseActivity. Example below API 23: 0x80FFFFFF has
     * alpha 128 and becomes COLOR_STATUS_BAR_LOLLIPOP at alpha 128, and opaque white becomes it at
     * alpha 255. Colors with alpha 0, non-white colors, and every color on API 23 and above pass
     * through unchanged.
     */
    fun setStatusBarColor(color: Int) {
        (context as? BaseActivity)?.let {
            val alpha = Color.alpha(color)
            // Below M a white status bar is replaced by the gray fallback color, keeping the alpha.
            @ColorInt val statusBarColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && alpha > 0 && color.withAlpha(255) == Color.WHITE) {
                resources.getColor(COLOR_STATUS_BAR_LOLLIPOP).withAlpha(alpha)
            } else {
                color
            }
            SystemUiUtil.initSystemBar(context as Activity, statusBarColor, mTintManager)
        }
    }

    /**
     * Stores the color for icons set later and retints the current icon if there is one; with no
     * icon it only stores the color.
     */
    fun setNavigationColor(color: Int) {
        mNavigationIconColor = color
        mToolbar.navigationIcon?.let { setNavigationIconAndColor(it, color) }
    }

    fun setNavigationIcon(resId: Int) {
        setNavigationIcon(ContextCompat.getDrawable(context, resId))
    }

    /**
     * A null drawable clears the icon; any other drawable is tinted with mNavigationIconColor
     * before it is set.
     */
    fun setNavigationIcon(drawable: Drawable?) {
        drawable?.let { setNavigationIconAndColor(it, mNavigationIconColor) } ?: let {
            mToolbar.navigationIcon = null
        }
    }

    /**
     * Adapts the Kotlin lambda to the toolbar's click listener and passes the clicked view
     * through.
     */
    fun setNavigationOnClickListener(listener: (View) -> Unit) {
        mToolbar.setNavigationOnClickListener { listener.invoke(it) }
    }

    /**
     * Every non-null icon goes through here, so the toolbar never shows an untinted navigation
     * icon.
     */
    private fun setNavigationIconAndColor(drawable: Drawable, color: Int) {
        mToolbar.navigationIcon = UIUtils.tintDrawable(drawable, color)
    }
}
