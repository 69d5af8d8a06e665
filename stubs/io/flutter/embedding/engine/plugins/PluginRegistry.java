// Stand-in for the Flutter embedding (io.flutter): the plug-ins of one engine. add() attaches a plug-in
// (once per class); detachAll() detaches them when the engine is destroyed.
package io.flutter.embedding.engine.plugins;

import java.util.ArrayList;
import java.util.List;

public class PluginRegistry {
    private final FlutterPlugin.FlutterPluginBinding binding;
    private final List<FlutterPlugin> plugins = new ArrayList<>();

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
    }

    public void add(FlutterPlugin plugin) {
        if (has(plugin.getClass())) {
            return;
        }
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    public boolean has(Class<? extends FlutterPlugin> type) {
        for (FlutterPlugin p : plugins) {
            if (p.getClass() == type) {
                return true;
            }
        }
        return false;
    }

    public void detachAll() {
        for (FlutterPlugin p : plugins) {
            p.onDetachedFromEngine(binding);
        }
        plugins.clear();
    }
}
