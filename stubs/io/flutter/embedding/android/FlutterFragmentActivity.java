// Stand-in for the Flutter embedding (io.flutter): an activity hosting a Flutter engine. onCreate makes
// the engine and gives it the initial route; as with the real embedding's fragment, the subclass
// configures the engine once it is attached, after its own onCreate (here at the first onStart). The
// content is a plain view where the Flutter surface would be. The engine is destroyed with the activity.
package io.flutter.embedding.android;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;
    private boolean configured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        String route = getInitialRoute();
        flutterEngine.getNavigationChannel().setInitialRoute(route == null ? "/" : route);
        setContentView(new FrameLayout(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!configured && flutterEngine != null) {
            configured = true;
            configureFlutterEngine(flutterEngine);
        }
    }

    public String getInitialRoute() {
        return "/";
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        if (flutterEngine != null) {
            flutterEngine.destroy();
            flutterEngine = null;
        }
        super.onDestroy();
    }
}
