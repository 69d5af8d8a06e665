// Stand-in for the Flutter embedding (io.flutter): the Dart side of an engine. No Dart VM runs here; the
// Dart program's part is played through dartCall() (a call from Dart arrives on the platform handler of
// its channel, on the main thread, as the engine delivers it) and calls sent to Dart are kept in
// received() and answered by a Dart handler set with setDartHandler(), else notImplemented.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Map<String, List<MethodCall>> received = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        List<MethodCall> list = received.get(channel);
        if (list == null) {
            list = new ArrayList<>();
            received.put(channel, list);
        }
        list.add(call);
        MethodChannel.MethodCallHandler dart = dartHandlers.get(channel);
        MethodChannel.Result result = reply != null ? reply : new MethodChannel.Result() {
            @Override
            public void success(Object r) {
            }

            @Override
            public void error(String code, String message, Object details) {
            }

            @Override
            public void notImplemented() {
            }
        };
        if (dart != null) {
            dart.onMethodCall(call, result);
        } else {
            result.notImplemented();
        }
    }

    /** Dart's side: sends a call to the platform handler of the channel; false when none is set. */
    public boolean dartCall(String channel, String method, Object arguments, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        MethodCall call = new MethodCall(method, arguments);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler.onMethodCall(call, reply);
        } else {
            main.post(() -> handler.onMethodCall(call, reply));
        }
        return true;
    }

    /** Dart's side: answers the calls the platform sends on a channel. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Calls the platform sent to Dart on a channel, oldest first. */
    public List<MethodCall> received(String channel) {
        List<MethodCall> list = received.get(channel);
        return list == null ? new ArrayList<>() : list;
    }
}
