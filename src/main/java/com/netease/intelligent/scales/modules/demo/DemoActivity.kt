/*
 * Demo screen that opens BLEActivity from a button and fills a DiagramGraphView with twenty random
 * readings at increasing times, labelled in kg.
 */
package com.netease.intelligent.scales.modules.demo

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.modules.bluetooth.BLEActivity
import com.netease.intelligent.scales.modules.measure.widget.DiagramGraphView
import java.util.ArrayList
import java.util.Calendar
import java.util.Random

class DemoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scales_activity_demo)
        findViewById<Button>(R.id.ble_test).setOnClickListener {
            startActivity(Intent(this, BLEActivity::class.java))
        }

        val cal = Calendar.getInstance()
        // The month argument is zero-based in Calendar, so 11 is the twelfth month.
        cal.set(2018, 11, 1, 9, 0, 0)

        val random = Random()
        val items = ArrayList<DiagramGraphView.Item>()
        for (i in 0 until 20) {
            // nextInt(300) + 100 spans 100..399, so values run from 10.0 to 39.9.
            val number = (random.nextInt(300) + 100) / 10.0f
            // Time moves forward by 0 to 47 hours per item, so timestamps never decrease; cal.time
            // yields a fresh Date each call.
            cal.add(Calendar.HOUR_OF_DAY, random.nextInt(48))
            items.add(DiagramGraphView.Item(number, cal.time))
        }
        findViewById<DiagramGraphView>(R.id.diagram_graph_view).setItems(items)
        findViewById<DiagramGraphView>(R.id.diagram_graph_view).setUnit("kg")
    }
}
