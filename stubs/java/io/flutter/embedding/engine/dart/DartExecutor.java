// Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor (not served). No Dart runs here:
// the caller (a test or runner) plays the Dart side with dartCall(...) and reads what native sent with
// callsToDart(...). Values cross the channel as they would through the standard codec: maps and lists
// arrive as new HashMap/ArrayList copies. Native handlers run on the main thread.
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, List<MethodCall>> toDart = new ConcurrentHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    @Override
    public void invokeOnDart(String channel, MethodCall call) {
        toDart.computeIfAbsent(channel, k -> new CopyOnWriteArrayList<>()).add(new MethodCall(call.method, copy(call.arguments)));
    }

    /** The Dart side calls a method on a channel; the reply (a copy) goes to result, notImplemented if no handler. */
    public void dartCall(String channel, String method, Object arguments, MethodChannel.Result result) {
        Runnable run = () -> {
            MethodChannel.MethodCallHandler handler = handlers.get(channel);
            if (handler == null) { result.notImplemented(); return; }
            handler.onMethodCall(new MethodCall(method, copy(arguments)), new MethodChannel.Result() {
                @Override public void success(Object value) { result.success(copy(value)); }
                @Override public void notImplemented() { result.notImplemented(); }
            });
        };
        if (Looper.myLooper() == Looper.getMainLooper()) run.run(); else new Handler(Looper.getMainLooper()).post(run);
    }

    /** What native has sent to the Dart side of a channel so far, oldest first. */
    public List<MethodCall> callsToDart(String channel) {
        return toDart.computeIfAbsent(channel, k -> new CopyOnWriteArrayList<>());
    }

    private static Object copy(Object value) {
        if (value instanceof Map) {
            HashMap<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put(copy(e.getKey()), copy(e.getValue()));
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) list.add(copy(o));
            return list;
        }
        return value;
    }
}
