// Stand-in for the Flutter embedding (io.flutter): the navigation system channel. Routes pushed to Dart
// are kept in order; the first is the initial route.
package io.flutter.embedding.engine.systemchannels;

import java.util.ArrayList;
import java.util.List;

public class NavigationChannel {
    private final List<String> routes = new ArrayList<>();

    public void setInitialRoute(String route) {
        routes.add(0, route);
    }

    public void pushRoute(String route) {
        routes.add(route);
    }

    /** The routes Dart was given, the initial route first. */
    public List<String> getRoutes() {
        return routes;
    }
}
