// Stand-in for the class the Flutter tool generates in the app's Flutter module (io.flutter.plugins):
// registers the project's Flutter plug-ins with an engine.
package io.flutter.plugins;

import com.netease.ali_iot.AliIotPlugin;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new AliIotPlugin());
    }
}
