package io.flutter.plugins;

import com.example.cucore_foundation.CucoreFoundationPlugin;
import com.example.hhnet.HhnetPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's Flutter plugins, registered on each engine when it starts (the engine looks this class up by name).
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new HhnetPlugin());
        flutterEngine.getPlugins().add(new CucoreFoundationPlugin());
    }
}
