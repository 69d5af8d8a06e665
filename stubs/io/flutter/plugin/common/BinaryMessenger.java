// Stand-in for the Flutter embedding (io.flutter, not served by any registry): the messenger between the
// platform side and Dart. Here messages travel as method calls (no byte codec): the platform side sets a
// handler per channel and sends calls to Dart through send().
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
