/*
 * Checks whether one device's firmware has an update, starting from the device id, current version
 * and firmware type in the launch intent. A reactive chain loads the device and then its product
 * on an IO thread, and calls the update-check service with the product id, version, type and
 * serial number. The fields mEquip, mProduct and mReport are filled along that chain and later
 * read on the main thread to pick a screen. Depending on the reply, the screen switches from
 * loading to an empty state or opens UpdateActivity for a result. This activity closes when
 * UpdateActivity returns, and passes RESULT_OK back only if UpdateActivity returned it.
 */
package com.netease.intelligent.firmware

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.firmware.config.Action
import com.netease.intelligent.firmware.model.CheckUpdateResponse
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.store.entry.Equip

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class UpdateCheckActivity : BaseActivity() {

    private val mEmptyImageIV: ImageView by bindView(R.id.iv_empty_image)
    private val mEmptyTitleTV: TextView by bindView(R.id.tv_empty_title)
    private val mEmptyDescTV: TextView by bindView(R.id.tv_empty_desc)
    private val mLoadingPB: ProgressBar by bindView(R.id.pb_loading)
    private val mLoadingTV: TextView by bindView(R.id.tv_loading)

    /**
     * Read once from the launch intent; empty if the extra is missing.
     */
    private val mEquipId: String by lazy {
        intent.getStringExtra(EXTRA_EQUIP_ID) ?: ""
    }
    /**
     * Sent to the update check and shown in the empty-state description.
     */
    private val mCurrentVersion: String by lazy {
        intent.getStringExtra(EXTRA_VERSION) ?: ""
    }
    private val mFirmwareType: String by lazy {
        intent.getStringExtra(EXTRA_TYPE) ?: ""
    }

    /**
     * The same request code is used to start UpdateActivity and to match its result in
     * onActivityResult.
     */
    private var REQUEST_UPDATE = 0
    private var mEquip: Equip? = null
    private var mProduct: Product? = null
    private var mReport: CheckUpdateResponse.CheckUpdateReport? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.firmware_activity_update_check)
        init()

        getData()

    }

    private fun getData() {
        updateLoading()
        // The device is cached in mEquip, its productId drives the product lookup, and the cached
        // device is emitted again so the check gets its productId and sn. A null sn is sent as an
        // empty string.
        EquipPresenter.getEquip(mEquipId)
                .subscribeOn(Schedulers.io())
                .doOnNext { mEquip = it }
                .flatMap { ProductPresenter.getProductById(it.productId) }
                .doOnNext { mProduct = it }
                .map { mEquip!! }
                .flatMap {
                    RetrofitUtil.createService(Action::class.java)
                        .checkUpdate(
                            it.productId,
                            mCurrentVersion,
                            mFirmwareType,
                            it.sn?:""
                        )
                }
                .handleAnyResponse()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // An update screen opens only when the reply is not latest and carries a
                    // report. For example, isLatest false with a null report still shows the empty
                    // state.
                    if (it.isLatest || it.report == null) {
                        updateEmpty()
                    } else {
                        mReport = it.report
                        showUpdate()
                    }
                }, Consumer {
                    // A failure in the device, product or check step lands here. updateEmpty must
                    // run first because it sets the description that the network-error text then
                    // replaces.
                    L.exception(it)
                    updateEmpty()
                    mEmptyDescTV.setText(R.string.network_error)
                })

    }

    /**
     * Shows only the loading spinner and text, hiding every empty-state view.
     */
    private fun updateLoading() {
        mLoadingPB.visibility = View.VISIBLE
        mLoadingTV.visibility = View.VISIBLE
        mEmptyImageIV.visibility = View.GONE
        mEmptyTitleTV.visibility = View.GONE
        mEmptyDescTV.visibility = View.GONE
    }

    /**
     * The title is the product name, which is blank if the product was never loaded.
     */
    private fun updateEmpty() {
        mEmptyImageIV.visibility = View.VISIBLE
        mEmptyTitleTV.visibility = View.VISIBLE
        mEmptyDescTV.visibility = View.VISIBLE
        mLoadingPB.visibility = View.GONE
        mLoadingTV.visibility = View.GONE
        mEmptyTitleTV.text = mProduct?.name
        mEmptyDescTV.text = getString(R.string.firmware_update_check_empty_desc, mCurrentVersion)
    }

    private fun showUpdate() {
        // Does nothing unless both the product and the report were stored by getData.
        mProduct?.let { product ->
        mReport?.let { report ->
            startActivityForResult(
                    UpdateActivity.buildIntent(
                            this,
                            product.name,
                            mCurrentVersion,
                            report),
                    REQUEST_UPDATE)
        }
        }
    }

    /**
     * Any result from UpdateActivity closes this screen, so the user never comes back to a stale
     * check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_UPDATE) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
            }
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun init() {}

    companion object {

        private const val EXTRA_EQUIP_ID = "equipId"
        private const val EXTRA_VERSION = "version"
        private const val EXTRA_TYPE = "type"

        /**
         * These extra keys must match the ones read by the lazy fields above.
         */
        fun buildIntent(
                context: Context,
                equipId: String,
                version: String,
                type: String): Intent =
                Intent(context, UpdateCheckActivity::class.java)
                        .putExtra(EXTRA_EQUIP_ID, equipId)
                        .putExtra(EXTRA_VERSION, version)
                        .putExtra(EXTRA_TYPE, type)
    }
}
