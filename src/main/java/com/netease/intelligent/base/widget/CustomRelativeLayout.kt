/*
 * Turns a RelativeLayout into a status overlay that shows one state at a time: a loading
 * indicator, a blank message or view, or a custom view such as the inflated no-network and
 * network-error layouts. Every show method first hides the other states, so callers only call the
 * one they want. The loading indicator and blank text are created once in init and switched
 * between GONE and VISIBLE, while blank and custom views are swapped in and out as children. A
 * thin top progress bar is created on first access and starts hidden.
 */
package com.netease.intelligent.base.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import code.solution.base.BaseApplication
import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.L

class CustomRelativeLayout : RelativeLayout {
    private var mContext: Context? = null
    private var mInflater: LayoutInflater? = null
    private var mEmptyMsg: String? = null
    private var mLoadingImage: Loading? = null
    private var mProgressBar: ImageView? = null
    /**
     * Caller-supplied blank view; it stays a child while hidden and is removed only when
     * showBlankView replaces it.
     */
    private var mBlankView: View? = null
    /**
     * Single slot shared by custom, no-network and error views; unlike the blank view, it is
     * removed from the layout and nulled when hidden.
     */
    private var mCustomView: View? = null

    var blankText: TextView? = null
        private set

    val progressBar: View
        get() {
            // Built on first access only, so later reads return the same child; it is added hidden
            // and callers must make it visible themselves.
            if (this.mProgressBar == null) {
                // Fallback height in pixels, kept if the dimension lookup throws.
                var size = 6
                try {
                    size = this.mContext!!.resources.getDimensionPixelSize(R.dimen.progress_bar_height)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val layoutParams = RelativeLayout.LayoutParams(0, size)
                layoutParams.addRule(10, -1)
                this.mProgressBar = ImageView(this.mContext)
                this.mProgressBar!!.setBackgroundColor(this.mContext!!.resources.getColor(R.color.brand_blue))
                this.mProgressBar!!.layoutParams = layoutParams
                this.mProgressBar!!.visibility = View.GONE
                addView(this.mProgressBar, -1, layoutParams)
            }

            return this.mProgressBar as ImageView
        }

    constructor(context: Context) : super(context) {
        init(context)
    }

    /**
     * Only this constructor reads attributes; the other two leave mEmptyMsg null, so showBlank()
     * with no argument then sets null text.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
        val a = context.obtainStyledAttributes(attrs, R.styleable.WidgetCustomRelativeLayout)

        val listEmpty = a.getString(R.styleable.WidgetCustomRelativeLayout_ListEmptyMsg)
        if (listEmpty != null) {
            this.mEmptyMsg = listEmpty
        } else if (!this.isInEditMode) {
            this.mEmptyMsg = BaseApplication.getContext().resources.getString(R.string.empty_list)
        }

        a.recycle()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun createErrorNetView(activity: Activity, listener: View.OnClickListener): View? {
        return this.createView(activity, R.layout.widget_error_network, listener)
    }

    private fun createErrorNetView(fragment: Fragment, listener: View.OnClickListener): View? {
        return this.createView(fragment, R.layout.widget_error_network, listener)
    }

    private fun createErrorNetView(context: Context?, viewGroup: ViewGroup, listener: View.OnClickListener): View? {
        return this.createView(context, viewGroup, R.layout.widget_error_network, listener)
    }

    private fun createNoNetView(activity: Activity, listener: View.OnClickListener): View? {
        return this.createView(activity, R.layout.widget_no_network, listener)
    }

    private fun createNoNetView(fragment: Fragment, listener: View.OnClickListener): View? {
        return this.createView(fragment, R.layout.widget_no_network, listener)
    }

    private fun createNoNetView(context: Context?, viewGroup: ViewGroup, listener: View.OnClickListener): View? {
        return this.createView(context, viewGroup, R.layout.widget_no_network, listener)
    }

    /**
     * Goes through the fragment's host activity; a null fragment, or one whose activity is null,
     * yields no view.
     */
    private fun createView(fragment: Fragment?, layoutRes: Int, listener: View.OnClickListener?): View? {
        return if (fragment != null) this.createView(fragment.activity, layoutRes, listener) else null
    }

    /**
     * Uses the activity's content frame as the inflation parent; if that lookup throws, the parent
     * stays null and the last overload returns null.
     */
    private fun createView(activity: Activity?, layoutRes: Int, listener: View.OnClickListener?): View? {
        var v: View? = null
        if (activity != null) {
            var viewGroup: ViewGroup? = null

            try {
                viewGroup = activity.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
            } catch (e: Exception) {
                L.exception(e)
            }

            v = this.createView(activity, viewGroup, layoutRes, listener)
        }

        return v
    }

    /**
     * Inflates against viewGroup so the root gets layout params from it, but does not attach it;
     * the caller adds it. The inflater is cached from the first context seen, and null is returned
     * when the context, parent or inflater is missing.
     */
    private fun createView(context: Context?, viewGroup: ViewGroup?, layoutRes: Int, listener: View.OnClickListener?): View? {
        try {
            if (this.mInflater == null) {
                mInflater = LayoutInflater.from(context)
            }
        } catch (e: Exception) {
            L.exception(e)
        }

        var v: View? = null
        if (this.mInflater != null && context != null && viewGroup != null) {
            v = this.mInflater!!.inflate(layoutRes, viewGroup, false)
            // With a listener, the layout must contain a view with id retry; that view and the
            // whole root both trigger the same listener.
            if (listener != null) {
                v!!.findViewById<View>(R.id.retry).setOnClickListener(listener)
                v.setOnClickListener(listener)
            }
        }

        return v
    }

    private fun init(context: Context) {
        this.mContext = context
        this.isClickable = true
        // The loading indicator and blank text share this one params object, so both get the same
        // size and placement rules.
        val layoutParams = RelativeLayout.LayoutParams(-2, -2)
        layoutParams.addRule(13, -1)
        this.mLoadingImage = Loading(context)
        this.mLoadingImage!!.layoutParams = layoutParams
        this.mLoadingImage!!.visibility = View.GONE
        this.addView(this.mLoadingImage, -1, layoutParams)
        this.blankText = TextView(context)
        this.blankText!!.visibility = View.GONE
        this.addView(this.blankText, -1, layoutParams)
    }

    @JvmOverloads
    fun showLoading(isWhite: Boolean = false) {
        this.hideBlank()
        this.hideCustomView()
        // Raised above the other children so the indicator is drawn on top of them.
        this.bringChildToFront(this.mLoadingImage)
        this.mLoadingImage!!.visibility = View.VISIBLE
        this.mLoadingImage!!.start()
    }

    fun hideLoading() {
        this.mLoadingImage!!.visibility = View.GONE
        this.mLoadingImage!!.stop()
    }

    @JvmOverloads
    fun showBlank(text: String? = this.mEmptyMsg) {
        this.hideLoading()
        this.hideCustomView()
        this.hideBlank()
        this.bringChildToFront(this.blankText)
        this.blankText!!.text = text
        this.blankText!!.visibility = View.VISIBLE
    }

    fun hideBlank() {
        this.blankText!!.visibility = View.GONE
        if (this.mBlankView != null) {
            this.mBlankView!!.visibility = View.GONE
        }
    }

    fun showBlankView(blankView: View) {
        this.hideLoading()
        this.hideCustomView()
        this.hideBlank()
        // Only one blank view is kept: the previous one is removed before the new one is added at
        // the end of the child list.
        if (this.mBlankView != null) {
            this.removeView(this.mBlankView)
        }

        this.mBlankView = blankView
        this.mBlankView!!.visibility = View.VISIBLE
        this.addView(this.mBlankView, -1)
    }

    fun showNoNetView(listener: View.OnClickListener) {
        // Inflated with this layout as parent and the constructor's context; no-network and error
        // views both go through showCustomView, so each replaces the other.
        this.showCustomView(this.createNoNetView(this.mContext, this, listener))
    }

    /**
     * Same as hideErrorNetView: both clear whatever view is in the custom slot, whichever kind it
     * is.
     */
    fun hideNoNetView() {
        this.hideCustomView()
    }

    fun showErrorNetView(listener: View.OnClickListener) {
        this.showCustomView(this.createErrorNetView(this.mContext, this, listener))
    }

    fun hideErrorNetView() {
        this.hideCustomView()
    }

    /**
     * Removing the old view first keeps at most one custom view as a child.
     */
    fun showCustomView(customView: View?) {
        this.hideLoading()
        this.hideBlank()
        if (this.mCustomView != null) {
            this.removeView(this.mCustomView)
            this.mCustomView = null
        }

        this.mCustomView = customView
        // Detach from a previous parent, if any, before adding here
        (customView!!.parent as ViewGroup?)?.removeView(customView)
        this.addView(this.mCustomView, -1)
    }

    fun hideCustomView() {
        if (this.mCustomView != null) {
            this.removeView(this.mCustomView)
            this.mCustomView = null
        }

    }
}
