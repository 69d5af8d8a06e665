/*
 * Shows a demo map screen. It binds a MapView to a MapController fed with mock data from
 * MapMocker, and prints each spot, area, wall, room-select and room-split callback into the tv_log
 * text. Buttons do the rest: they reset the controller, pick a MapMode from a single-choice
 * dialog, replay a mock history stream, add areas or walls, and fetch a map thumbnail to show in
 * an alert. init binds the controller to the view first, then sets the data URL and the listeners.
 * The controller and mocker live only as locals captured by these lambdas.
 */
package com.netease.intelligent.sweeper.modules.demo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.modules.map.MapController
import com.netease.intelligent.sweeper.modules.map.MapMocker
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.util.MapUtil
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class DemoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is inflated before init so that the findViewById lookups there can find the
        // map, the log view and the buttons.
        setContentView(R.layout.sweeper_activity_demo)

        init()
    }

    private fun init() {
        val mapView = findViewById<MapView>(R.id.clean_map)
        // When the layout has no clean_map view, no listener or button is wired and the screen
        // stays inert.
        if (mapView != null) {
            val controller = MapController()
            controller.setupWithView(mapView)

            val mocker = MapMocker()

            controller.setMapUrl(mocker.dataUrl)

            // Every listener assigns tv_log's text rather than appending to it, so only the latest
            // event stays visible.
            controller.setSpotListener { operation, spot ->
                findViewById<TextView>(R.id.tv_log).text = "${operation.name} spot -> (${spot.poseX}, ${spot.poseY})"
            }

            controller.setAreaListener { op, item, area ->
                val sb = StringBuffer()
                sb.append("id: ${item.id}, ")
                // Only the first item.count entries of pointList are read. For example, id 7 with
                // count 2 and points (1,2),(3,4) prints "id: 7, (1, 2)   (3, 4)   ".
                repeat(item.count) {
                    val point = item.pointList[it]
                    sb.append("(${point.x}, ${point.y})   ")
                }
                findViewById<TextView>(R.id.tv_log).text = "${op.name} area -> $sb"
            }

            controller.setWallListener { op, item, area ->
                val sb = StringBuffer()
                sb.append("id: ${item.id}, ")

                // Walls are formatted exactly like areas; only the label differs.
                repeat(item.count) {
                    val point = item.pointList[it]
                    sb.append("(${point.x}, ${point.y})   ")
                }

                findViewById<TextView>(R.id.tv_log).text = "${op.name} wall -> $sb"
            }

            controller.setRoomSelectListener { op, roomInfo, idList, isAll ->
                val isInWall = controller.isInWall(roomInfo.roomId)
                findViewById<TextView>(R.id.tv_log).text = "select room -> ${idList.joinToString()}, isInWall-> $isInWall"

                // Adjacency is reported only when exactly two rooms are selected. It is appended
                // after the text set just above.
                if (idList.size == 2) {
                    val isAdjacent = controller.isRoomAdjacent(idList[0], idList[1])
                    findViewById<TextView>(R.id.tv_log).append(", isAdjacent -> $isAdjacent")
                }
            }
            controller.setRoomSplitListener { op, roomSelectInfo, split ->
                val splitStr = if (split != null) "(${split[0]}, ${split[1]}) - (${split[2]}, ${split[3]})" else "(null)"
                findViewById<TextView>(R.id.tv_log).text = "split room -> $splitStr"
            }

            findViewById<Button>(R.id.btn_reset).setOnClickListener {
                controller.reset()
            }

            findViewById<Button>(R.id.btn_mode).setOnClickListener {
                val index = controller.getMode()
                val modeList = MapMode.values()
                // The current mode's position in values() pre-checks that entry in the dialog.
                // indexOf gives -1 when the mode is absent, which leaves no item checked.
                val modeIndex = modeList.indexOf(index)
                val modes = modeList.map { it.name }.toTypedArray()
                AlertDialog.Builder(this@DemoActivity, R.style.DialogTheme)
                        .setSingleChoiceItems(modes, modeIndex) { dialog, which ->
                            controller.setMode(modeList[which])

                            // Add-area is enabled only in SetArea and add-wall only in SetWall.
                            // Every other mode disables both.
                            when (modeList[which]) {
                                MapMode.SetArea -> {
                                    findViewById<Button>(R.id.btn_add_area).isEnabled = true
                                    findViewById<Button>(R.id.btn_add_wall).isEnabled = false
                                }
                                MapMode.SetWall -> {
                                    findViewById<Button>(R.id.btn_add_area).isEnabled = false
                                    findViewById<Button>(R.id.btn_add_wall).isEnabled = true
                                }
                                else -> {
                                    findViewById<Button>(R.id.btn_add_area).isEnabled = false
                                    findViewById<Button>(R.id.btn_add_wall).isEnabled = false
                                }
                            }

                            dialog.dismiss()
                        }
                        .show()
            }

            findViewById<Button>(R.id.btn_history).setOnClickListener {
                // Each click opens a new subscription, bound to the activity lifecycle through
                // life. Every emitted state goes to setHistory, and errors are only logged.
                mocker.historyFlowable
                        .bindToLifecycle(life)
                        .subscribe(Consumer { state -> controller.setHistory(state) }, Consumer {
                            L.exception(it)
                        })
            }

            findViewById<Button>(R.id.btn_add_area).setOnClickListener {
                controller.addArea()
            }

            findViewById<Button>(R.id.btn_add_wall).setOnClickListener {
                controller.addWall()
            }

            findViewById<Button>(R.id.btn_thumb).setOnClickListener {
                MapUtil.getMapThumb(this, -123456L, "http://storage.example/public-test/94612eaac0fba6ec3a50496930edb300")
                        .observeOn(AndroidSchedulers.mainThread())
                        .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                        .subscribe(Consumer {
                            val dialog = FlyAlertItem()
                            dialog.alertTitle = "Map"
                            // The emitted value's toString is used as the alert's image URL.
                            dialog.alertImageUrl = it.toString()

                            FlyDialog.showCommonAlertDialog(dialog, this)
                        }, Consumer {
                            L.exception(it)
                        })
            }
        }
    }

    companion object {
        /**
         * Returns an explicit Intent aimed at DemoActivity, for callers to start the screen.
         */
        fun buildIntent(context: Context): Intent {
            return Intent(context, DemoActivity::class.java)
        }
    }
}
