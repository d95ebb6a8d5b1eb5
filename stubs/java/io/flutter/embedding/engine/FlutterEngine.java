// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine (not served): no renderer and no Dart VM,
// only its in-process channels (DartExecutor), the localization channel and the plugin list. Like the real
// engine it registers the app's plugins through io.flutter.plugins.GeneratedPluginRegistrant when present.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.systemchannels.LocalizationChannel;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final LocalizationChannel localizationChannel = new LocalizationChannel(dartExecutor);
    private final Plugins plugins;

    public FlutterEngine(Context context) {
        plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class).invoke(null, this);
        } catch (ReflectiveOperationException ignored) {
            // no registrant: no plugins
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public LocalizationChannel getLocalizationChannel() {
        return localizationChannel;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    /** The engine's plugins: add() attaches a plugin to this engine. */
    public static final class Plugins {
        private final FlutterPlugin.FlutterPluginBinding binding;
        private final List<FlutterPlugin> list = new ArrayList<>();

        Plugins(FlutterPlugin.FlutterPluginBinding binding) {
            this.binding = binding;
        }

        public void add(FlutterPlugin plugin) {
            list.add(plugin);
            plugin.onAttachedToEngine(binding);
        }
    }
}
