/*
 * Shows a trap map that cannot be scaled, under a transparent app bar with no divider. onCreate
 * inflates the layout, sets up the bar and map view, and links the controller to the view. It then
 * loads the data. A map passed in the launching intent is used directly. Otherwise one is fetched
 * through SweeperManager behind a loading mask and applied on the main thread.
 */
package com.netease.intelligent.sweeper.modules.error

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.widget.AppBar
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.rsp.TrapMapRsp
import com.netease.intelligent.sweeper.modules.map.MapController
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import io.reactivex.android.schedulers.AndroidSchedulers

class SweeperErrorActivity : BaseActivity() {

    companion object {

        private const val TRAP_MAP = "trapMap"

        /**
         * trapMap is optional. Leaving it null makes the screen fetch the map itself when it
         * opens.
         */
        fun buildIntent(context: Context, trapMap: TrapMapRsp? = null): Intent {
            val intent = Intent(context, SweeperErrorActivity::class.java)
            intent.putExtra(TRAP_MAP, trapMap)
            return intent
        }

    }

    private val mAppBar: AppBar by bindView(R.id.app_bar)
    private val mMapView: MapView by bindView(R.id.map_img)
    private val mMapController: MapController by lazy { MapController() }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.sweeper_activity_error)

        // init runs first so setupWithView has linked the controller to mMapView before setMap can
        // hand it a URL.
        init()
        getData()
    }


    private fun init() {
        mAppBar.setTitle(resources.getString(R.string.sweeper_error_title))
        mAppBar.setBackgroundColor(Color.TRANSPARENT)
        mAppBar.setDivideVisible(false)

        mMapView.setAllowScale(false)
        mMapView.setIsTrapMap(true)

        mMapController.setupWithView(mMapView)
    }

    private fun getData() {
        val trapMap = intent.getParcelableExtra<TrapMapRsp>(TRAP_MAP)
        if (trapMap == null) {
            SweeperManager
                .get()
                .getTrapMap()
                .showLoadingMask(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ setMap(it) }, L::exception)
        } else {
            setMap(trapMap)
        }
    }


    private fun setMap(trapMap: TrapMapRsp) {
        // An empty url is ignored, and setMapUrl is not called.
        if (trapMap.url.isNotEmpty()) {
            mMapController.setMapUrl(trapMap.url)
        }
    }

}
