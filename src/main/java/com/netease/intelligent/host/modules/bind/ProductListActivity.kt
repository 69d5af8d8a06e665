/*
 * Shows products in a two-column grid, grouped into sections by category, with a header row
 * opening each group. onCreate sets up the grid, then starts an Rx load whose results rebuild
 * mSectionList on the main thread before the adapter is told to redraw. The adapter holds that
 * same list instance, so the list must be refilled in place and never reassigned. Tapping an
 * available product opens its detail page and prepares its vendor, while tapping an unavailable
 * one runs an update check. The page also offers, at most twice across launches, to enable
 * notifications, counting prompts in shared preferences.
 */
package com.netease.intelligent.host.modules.bind

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import code.solution.widget.dialog.FlyDialog
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.entity.SectionEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.PermissionUtil
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.clickWithDebounce
import com.netease.intelligent.base.util.doOnNetworkError
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.widget.recyclerView.GridSectionAverageGapItemDecoration
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.update.UpdateCheckResponse
import com.netease.intelligent.host.util.UpdateUtil
import com.netease.intelligent.hybrid.tuya.TuyaManager
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.vender.midea.MideaManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 产品选择页面
 */
class ProductListActivity : BaseActivity() {

    companion object {

        /**
         * Carries no extras, since the page loads its own data.
         */
        fun buildIntent(context: Context) = Intent(context, ProductListActivity::class.java)

        /**
         * Alpha for available rows; unavailable rows get ALPHA_USELESS but stay clickable, so the
         * tap can lead to the update check.
         */
        private const val ALPHA_NORMAL = 1f
        private const val ALPHA_USELESS = .5f
    }

    /**
     * Kept so onDestroy can dispose the load and stop callbacks from reaching a destroyed page.
     */
    private var mDisposable: Disposable? = null

    private val mEquipTypeRV: RecyclerView by bindView(R.id.rv_equip_type)

    /**
     * Shared by reference with ProductAdapter; header entries reuse a group's first product only
     * to carry its category name.
     */
    private val mSectionList: MutableList<SectionItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.host_activity_bind)
        // Must run before getData so the adapter exists when updateView notifies it.
        init()
        getData()
        checkNotifyPermission()
    }

    private fun init() {
        mEquipTypeRV.layoutManager = GridLayoutManager(this, 2)
        mEquipTypeRV.adapter = ProductAdapter()
        mEquipTypeRV.addItemDecoration(GridSectionAverageGapItemDecoration(0f, 5f, 10f, 10f))
    }

    private fun getData() {
        // Clearing first makes each emission replace the sections instead of appending to them.
        mDisposable = ProductPresenter.getProductList(true)
                .subscribeOn(Schedulers.newThread())
                // The adapter's list is only changed on the main thread, where the rows read it.
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { mSectionList.clear() }
                .doOnNext { list ->
                    list.groupBy { it.category.id }
                            .forEach { (_, value) ->
                                mSectionList.add(SectionItem(isHeader = true, product = value.first()))
                                // groupBy keeps categories in first-seen order: products A
                                // (category 1), B (category 2), C (category 1) become header(A),
                                // A, C, header(B), B.
                                mSectionList.addAll(value.map { SectionItem(isHeader = false, product = it) })
                            }
                }
                .showLoadingMask(this)
                .doOnNetworkError {
                    // Network failures show their own alert; other errors fall through to the
                    // generic one below.
                    showAlertMask(R.string.network_error)
                }
                .doOnError {
                    showAlertMask(R.string.http_error)
                }
                .subscribe({
                    updateView()
                }, {
                    // The error consumer only logs, so a failed load leaves the previous list on
                    // screen instead of crashing.
                    L.exception(it)
                })
    }

    private fun checkNotifyPermission() {
        val prefsManager = SharedPrefsManager.getInstance(this)
        // Prompts already shown; the dialog is only considered while this is below 2.
        var hintTimes: Int = prefsManager.getInt("NOTIFY_PERMISSION_HINT_TIME")
        if (hintTimes < 2) {
            if (!PermissionUtil.isNotificationEnabled(this)) {
                FlyDialog.build(this)
                        .setTitle(R.string.host_notification_enable_dialog_title)
                        .setMessage(R.string.host_notification_enable_dialog_content, alertContentAlign = 1)
                        .setImage(R.drawable.img_msg)
                        .setPositiveButton(R.string.host_notification_enable_dialog_ok) {
                            PermissionUtil.showNotifySetting(this)
                        }
                        .setNegativeButton(R.string.host_notification_enable_dialog_cancel)
                        .showRealCommonDialog()
                // 缓存数据增1
                hintTimes += 1
                // Counted once the dialog is shown, whichever button the user picks.
                prefsManager.setInt("NOTIFY_PERMISSION_HINT_TIME", hintTimes)
            }
        }
    }

    private fun updateView() {
        // A full refresh, because the whole list is rebuilt on each load.
        mEquipTypeRV.adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposable?.dispose()
    }

    /**
     * Inner, so it can bind to mSectionList and start activities from this page.
     */
    inner class ProductAdapter : BaseSectionQuickAdapter<SectionItem, BaseViewHolder>(
            R.layout.host_activity_bind_section_header, R.layout.host_activity_bind_item, mSectionList) {

        override fun convertHeader(helper: BaseViewHolder, item: SectionItem) {
            helper.setText(R.id.tv_header, item.product.category.name)
        }

        override fun convert(holder: BaseViewHolder, item: SectionItem) {
            val product = item.product
            holder.setText(com.netease.intelligent.R.id.tv_name, product.name)
            UIUtils.loadImage(product.imageUrl, holder.getView(R.id.iv_image))
            // Set on every bind, because recycled holders keep the alpha from their previous item.
            holder.itemView.alpha = if (product.available) ALPHA_NORMAL else ALPHA_USELESS
            // Rebound on each bind, so the click always acts on the product currently shown.
            holder.itemView.clickWithDebounce {
                if (product.available) {
                    startActivity(ProductDetailActivity.buildIntent(this@ProductListActivity, product))
                    // Vendor values other than 1 and 2 only open the detail page.
                    when {
                        product.vender == 1 -> TuyaManager.ensureLoginAndHome()
                        product.vender == 2 -> MideaManager.init()
                    }
                } else {
                    // An error and "no update" both show the same unsupported alert; only a found
                    // update offers the upgrade dialog. Every callback returns true.
                    UpdateUtil.check(this@ProductListActivity, object : UpdateUtil.CheckUpdateListener {
                        override fun onError(): Boolean {
                            showAlertMask(R.string.host_equip_not_support)
                            return true
                        }

                        override fun hasUpdate(response: UpdateCheckResponse): Boolean {
                            FlyDialog.build(this@ProductListActivity)
                                    .setMessage(R.string.host_equip_not_support)
                                    .setPositiveButton(R.string.host_equip_not_support_positive) {
                                        UpdateUtil.showConfirm(this@ProductListActivity, response)
                                    }
                                    .setNegativeButton(R.string.cancel)
                                    .show()
                            return true
                        }

                        override fun noUpdate(): Boolean {
                            showAlertMask(R.string.host_equip_not_support)
                            return true
                        }
                    })
                }
            }
        }
    }

    /**
     * isHeader overrides SectionEntity, which lets the adapter choose between the header and item
     * layouts.
     */
    data class SectionItem(val product: Product,
                           override val isHeader: Boolean) : SectionEntity

}
