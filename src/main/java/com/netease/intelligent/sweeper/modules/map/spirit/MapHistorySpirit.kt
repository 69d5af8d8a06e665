/*
 * A map layer whose calculate, draw and clear all have empty bodies, so it computes nothing,
 * paints nothing and holds no state.
 */
package com.netease.intelligent.sweeper.modules.map.spirit

import android.graphics.Canvas
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.RenderingMapPackage

// 历史图层，当前不做任何绘制
class MapHistorySpirit(mapView: MapView) : MapSpirit(mapView) {
    override fun calculate(renderingMapPackage: RenderingMapPackage) {

    }

    override fun draw(
        canvas: Canvas,
        renderingMapPackage: RenderingMapPackage,
        scale: Float,
        translateX: Float,
        translateY: Float
    ) {

    }

    override fun clear() {

    }

}
