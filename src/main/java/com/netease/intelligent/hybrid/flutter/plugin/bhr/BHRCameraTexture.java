/*
 * Flutter plugin that, when attached to an engine, creates one surface texture from the engine's
 * texture registry, keeps its entry and hands it to the BHRCamera singleton, and undoes both steps
 * when detached.
 */
package com.netease.intelligent.hybrid.flutter.plugin.bhr;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.view.TextureRegistry;

public class BHRCameraTexture implements FlutterPlugin {
    private FlutterPluginBinding flutterPluginBinding;
    private TextureRegistry.SurfaceTextureEntry surfaceEntry;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        flutterPluginBinding = binding;
        TextureRegistry.SurfaceTextureEntry surface = binding.getTextureRegistry().createSurfaceTexture();
        surfaceEntry = surface;
        BHRCamera.INSTANCE.setBHRCameraSurface(surface);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        flutterPluginBinding = null;
        // The camera's surface is cleared before the entry is released, so the camera is not left
        // holding a released surface.
        BHRCamera.INSTANCE.setBHRCameraSurface(null);
        if (surfaceEntry != null) {
            surfaceEntry.release();
            surfaceEntry = null;
        }
    }
}
