/*
 * Holds one process-wide Flutter surface texture entry, initially null.
 */
package com.netease.intelligent.hybrid.flutter.plugin.bhr

import io.flutter.view.TextureRegistry

object BHRCamera {
    var BHRCameraSurface: TextureRegistry.SurfaceTextureEntry? = null
}
