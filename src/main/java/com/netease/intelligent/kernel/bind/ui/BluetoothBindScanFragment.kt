/*
 * Shows the Bluetooth devices found while scanning for a product to bind, and animates the title
 * and footer as the scan moves through its phases. On first visibility it links to the hosting
 * BluetoothBindActivity, adopts that activity's device list as the adapter's data, sets up the
 * list, and then starts the scan there. Progress is pushed in through the internal notify and
 * update methods, and each one does nothing until init has completed. Tapping a row passes its
 * device back to the activity's bind, and the retry button calls its rescan.
 */
package com.netease.intelligent.kernel.bind.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.bluetooth.BluetoothDevice
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.AnimationView
import com.netease.intelligent.base.widget.DividerItemDecoration
import com.netease.intelligent.kernel.R

/**
 * 蓝牙绑定设备查找
 */
class BluetoothBindScanFragment : BaseFragment() {
    private val mTitleTV: TextView by bindView(R.id.tv_title)
    private val mScanningAV: AnimationView by bindView(R.id.av_scanning)

    private val mContentRV: RecyclerView by bindView(R.id.rv_scheme)
    private val mFootCL: ConstraintLayout by bindView(R.id.cl_foot)
    private val mRetryBtn: Button by bindView(R.id.btn_retry)
    private val mNotFoundTV: TextView by bindView(R.id.tv_not_found)

    /**
     * Stays null unless the host is a BluetoothBindActivity, which turns the scan, rescan and bind
     * calls into no-ops.
     */
    private var mActivity: BluetoothBindActivity? = null
    /**
     * Set only at the end of init; before that the notify and update methods return at once,
     * because the list and its adapter are not set up yet.
     */
    internal var mIsInitializeFinish = false
    /**
     * Holds the same list object as the activity, not a copy, so items the activity adds are what
     * getItemCount and onBindViewHolder read.
     */
    private lateinit var mDeviceList: List<BluetoothDevice>
    /**
     * Cached product bitmap that rows reuse instead of each row loading the image URL itself.
     */
    private var mProductImage: Bitmap? = null
    private var mFootAnimator: Animator? = null
    private var mTitleAnimator: Animator? = null
    /**
     * Distance the title slides down once results appear; 0 means it has not been measured yet.
     */
    private var mTitleOffset = 0f

    private val mShowSN by lazy {
        // False when there are no arguments or the key is missing.
        arguments?.getBoolean(PARAM_SHOW_SN) ?: false
    }

    private val mProductId by lazy {
        arguments?.getInt("productId") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.kernel_fragment_bind_scan, container, false)
    }

    override fun onVisibleFromCache() {
    }

    override fun onHidden() {
    }

    /**
     * init has to run before scan, or results that arrive early would be dropped by the
     * mIsInitializeFinish checks.
     */
    override fun onFirstVisible() {
        init()
        mActivity?.scan()
    }

    private fun init() {
        // Nothing is set up unless the host is a BaseActivity; otherwise the flag stays false and
        // every later update is ignored.
        val activity = activity as? BaseActivity

        if (activity != null) {
            if (activity is BluetoothBindActivity) {
                mActivity = activity
                mDeviceList = activity.mDeviceList
            }

            mContentRV.layoutManager = LinearLayoutManager(activity)
            mContentRV.adapter = BindScanAdapter()
            mContentRV.addItemDecoration(DividerItemDecoration(UIUtils.dip2px(5), 0))
            mContentRV.itemAnimator = BluetoothBindScanItemAnimator()
            mContentRV.setHasFixedSize(true)

            // A product id of 26 selects a different not-found text; a missing id reads as 0 and
            // gets the default text.
            mNotFoundTV.setText(if (mProductId == 26) R.string.kernel_bluetooth_bind_not_found_desc_rv else R.string.kernel_bluetooth_bind_not_found_desc)

            mRetryBtn.setOnClickListener { mActivity?.rescan() }

            // Posted so that it runs after layout, when the height is known; the footer then
            // starts pushed fully below its place, ready for updateScanFinish to slide it up.
            mFootCL.post {
                mFootCL.translationY = mFootCL.height.toFloat()
            }

            val product = mActivity?.mProduct

            if (product != null) {
                // onResourceReady only stores the bitmap and does not refresh rows, so rows
                // already bound keep the image they loaded themselves; onLoadCleared drops it and
                // rebinds every row so that none keeps showing a bitmap Glide has cleared.
                UIUtils.loadImage(
                    mActivity!!,
                    product.imageUrl,
                    object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            mProductImage = resource
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            mProductImage = null
                            mContentRV.adapter?.notifyDataSetChanged()
                        }
                    }
                )
            }

            mIsInitializeFinish = true
        }
    }

    internal fun notifyItemInserted(position: Int) {
        if (!mIsInitializeFinish) {
            return
        }

        mContentRV.adapter?.notifyItemInserted(position)
    }

    internal fun notifyDataSetChanged() {
        if (!mIsInitializeFinish) {
            return
        }

        mContentRV.adapter?.notifyDataSetChanged()
    }

    internal fun updateScanning() {
        if (!mIsInitializeFinish) {
            return
        }

        mTitleAnimator?.cancel()
        // Returns the title to its scanning state and resting position, restarts the scanning
        // animation, and hides the footer while keeping its space.
        mTitleTV.setText(R.string.kernel_bind_scan_scanning)
        mTitleTV.translationY = 0f
        mScanningAV.playAnimation()

        mFootAnimator?.cancel()
        mFootCL.visibility = View.INVISIBLE
    }

    internal fun updateScanResult() {
        if (!mIsInitializeFinish) {
            return
        }

        mTitleAnimator?.cancel()

        if (mTitleOffset == 0f) {
            // Gap between the title and the list, minus dip2px(17): with a list top of 400 px, a
            // title bottom of 200 px and dip2px(17) returning 51, the offset is 149 px.
            mTitleOffset = (mContentRV.top - mTitleTV.bottom - UIUtils.dip2px(17)).toFloat()
        }

        // Given a single value, the animator runs from the current translationY to the offset, so
        // a repeat call once the title is already there shows no movement.
        mTitleAnimator = ObjectAnimator.ofFloat(mTitleTV, "translationY", mTitleOffset).apply {
            duration = ITEM_ANIMATION_DURATION
            interpolator = OvershootInterpolator()
            start()
        }
    }

    internal fun updateScanFinish() {
        if (!mIsInitializeFinish) {
            return
        }

        mTitleAnimator?.cancel()
        mTitleTV.setText(R.string.kernel_bind_scan_scan_success)
        // Jumps straight to the offset; if updateScanResult never ran, the offset is still 0 and
        // the title stays where it is.
        mTitleTV.translationY = mTitleOffset
        mScanningAV.cancelAnimation()

        mFootCL.visibility = View.VISIBLE
        mFootAnimator?.cancel()
        // Always starts from the full height, so a slide that was cancelled partway restarts from
        // fully hidden.
        mFootAnimator = ObjectAnimator.ofFloat(mFootCL, "translationY", mFootCL.height.toFloat(), 0f).apply {
            duration = FOOT_ANIMATION_DURATION
            interpolator = OvershootInterpolator()
            start()
        }
    }

    class BindScanVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageIV: ImageView by bindView(R.id.iv_image)
        val nameTV: TextView by bindView(R.id.tv_name)
        val snTV: TextView by bindView(R.id.tv_sn)
    }

    inner class BindScanAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<BindScanVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindScanVH {
            val view = layoutInflater.inflate(R.layout.kernel_fragment_bind_scan_item, parent, false)
            return BindScanVH(view)
        }

        override fun getItemCount(): Int {
            // Read straight from the shared list, so it must agree with the positions passed to
            // notifyItemInserted.
            return mDeviceList.size
        }

        override fun onBindViewHolder(holder: BindScanVH, position: Int) {
            // Leaves the holder untouched when the product or the bind device is unavailable.
            val product = mActivity?.mProduct ?: return

            val device = mDeviceList[position]
            val bindDevice = mActivity?.buildBindDevice(device) ?: return

            if (mProductImage != null) {
                holder.imageIV.setImageBitmap(mProductImage)
            } else {
                UIUtils.loadImage(product.imageUrl, holder.imageIV)
            }

            holder.nameTV.text = product.name
            holder.snTV.text = bindDevice.sn
            // The serial number is shown only when the PARAM_SHOW_SN argument is true; GONE
            // removes its space.
            holder.snTV.visibility = if (mShowSN) View.VISIBLE else View.GONE

            // Captures this row's device rather than its position, so the click binds the device
            // that was shown.
            holder.itemView.setOnClickListener { mActivity?.bind(device) }
        }
    }

    companion object {
        private const val FOOT_ANIMATION_DURATION = 300L
        /**
         * Used for the title slide in updateScanResult.
         */
        private const val ITEM_ANIMATION_DURATION = 500L
        const val PARAM_SHOW_SN = "showSN"
    }
}
