/*
 * Shows the details of one product that arrives as an intent extra, and offers binding or buying
 * it. onCreate sets the layout, then starts a network request for the detail. The root view stays
 * hidden until a non-null response fills in name, description and image. A null response or a
 * request error closes the screen. Callers should build the intent with buildIntent so the extra
 * is present.
 */
package com.netease.intelligent.host.modules.bind

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.host.R
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.host.config.Action
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.presenter.entry.ProductDetail
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ProductDetailActivity : BaseActivity() {

    companion object {
        /**
         * Stores the product under the "product" key that the lazy product property reads back.
         */
        fun buildIntent(context: Context, product: Product): Intent {
            val intent = Intent(context, ProductDetailActivity::class.java)
            intent.putExtra("product", product)
            return intent
        }
    }

    /**
     * Resolved on first use; if the extra is absent, casting null to the non-null Product throws.
     */
    private val product: Product by lazy {
        intent.getSerializableExtra("product") as Product
    }
    private val equipRoot: ConstraintLayout by bindView(R.id.equip_entry_root)
    private val equipName: TextView by bindView(R.id.equip_entry_equip_name)
    private val equipDes: TextView by bindView(R.id.equip_entry_equip_desc)
    private val equipImage: ImageView by bindView(R.id.equip_entry_equip_image)
    private val submitBtn: Button by bindView(R.id.equip_entry_submit)
    private val buyEntry: TextView by bindView(R.id.equip_entry_equip_buy)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.host_activity_equip_entry)
        requestProductDetail()
    }

    private fun requestProductDetail() {
        // Hidden so an empty layout is not shown before handleResponse makes it visible.
        equipRoot.visibility = View.GONE
        // The request runs on the io scheduler and results come back on the main thread so views
        // can be updated; on error, doOnError finishes the activity before the second Consumer
        // logs the exception.
        RetrofitUtil
                .createService(Action::class.java)
                .getProductDetail(product.id)
                .showLoadingMask(this)
                .handleAnyResponse()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { finish() }
                .subscribe(Consumer { handleResponse(it) }, Consumer { L.exception(it) })
    }

    private fun handleResponse(response: ProductDetail?) {
        // A null detail leaves nothing to show, so the screen closes.
        if (response == null) {
            finish()
            return
        }
        equipRoot.visibility = View.VISIBLE
        equipName.text = response.productName
        equipDes.text = response.productDesc
        UIUtils.loadImage(response.productImgUrl, equipImage)
        submitBtn.setOnClickListener {
            // Binds using the id from the intent's product and closes this screen once binding
            // succeeds.
            HostEntry.showBind(this, product.id, onSuccess = { finish() })
        }
        buyEntry.setOnClickListener {
            // A null or empty order URL makes the buy entry do nothing when clicked.
            if (!response.productOrderUrl.isNullOrEmpty()) {
                Entry.go(response.productOrderUrl)
            }
        }
    }
}
