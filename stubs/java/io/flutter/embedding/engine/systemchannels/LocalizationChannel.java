// Stand-in for Flutter's io.flutter.embedding.engine.systemchannels.LocalizationChannel (not served): the
// engine's "flutter/localization" method channel.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class LocalizationChannel {
    public final MethodChannel channel;

    public LocalizationChannel(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, "flutter/localization");
    }
}
