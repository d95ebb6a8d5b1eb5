// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (not served): the native end of the
// engine's in-process channels; calls go as objects, no byte codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** The native handler of a channel (null removes it). */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from native to the Dart side of a channel. */
    void invokeOnDart(String channel, MethodCall call);
}
