package com.netease.intelligent.base.widget.highlight.shape

import android.graphics.Path
import android.graphics.RectF

/**
 * The hole the mask leaves over a highlighted view.
 */
abstract class BaseLightShape {
    abstract fun buildPath(target: RectF, path: Path)
}
