/*
 * Answers two Flutter method-channel calls on the cucore_foundation channel: one for the JVM proxy
 * settings and one for the screen's size and density. onAttachedToEngine keeps the application
 * context and installs this object as the channel handler, and onDetachedFromEngine removes it.
 * getScreenInfo depends on that stored context, so it works only between attach and detach. Any
 * other method name is answered with notImplemented.
 */
package com.example.cucore_foundation

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.view.WindowManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlin.math.roundToInt

class CucoreFoundationPlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * Set on attach and read by getScreenInfo for resources and the window service.
   */
  private var applicationContext: Context? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    onAttachedToEngine(flutterPluginBinding.applicationContext, flutterPluginBinding.binaryMessenger)
  }

  private fun onAttachedToEngine(applicationContext: Context, messenger: BinaryMessenger) {
    this.applicationContext = applicationContext
    channel = MethodChannel(messenger, "cucore_foundation")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getProxySettings") {
      val hostName = System.getProperty("http.proxyHost")
      val portName = System.getProperty("http.proxyPort")
      // Host and port must both be non-empty; otherwise Flutter receives null instead of a partial
      // map. The port is returned as the string property value and is not parsed.
      if (hostName == null || hostName.isEmpty() || portName == null || portName.isEmpty()) {
        result.success(null)
        return
      }
      result.success(hashMapOf<String, Any?> (
          "hostName" to hostName,
          "portName" to portName
      ))
    } else if (call.method == "getScreenInfo") {
      var isPad = false
      // screenPixelRatio ends up as the display density, or 0 when no context is stored.
      var screenPixelRatio = 0f
      screenPixelRatio = applicationContext?.let {
        // Masking screenLayout keeps only the size class, so both LARGE and XLARGE count as a pad.
        isPad = it.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
        val density = it.resources.displayMetrics.density
        val screenWidth = (it.resources.displayMetrics.widthPixels.toFloat()/density).roundToInt()
        val screenHeight = (it.resources.displayMetrics.heightPixels.toFloat()/density).roundToInt()
        density
      }?:0.0f
      // getRealSize gives the full display size including system decorations such as the
      // navigation bar.
      var size = Point()
      (applicationContext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay?.let { display ->
        display.getRealSize(size)
      }
      // Physical pixels divided by density give logical pixels, rounded; for example, 1080 pixels
      // at density 2.75 gives 392.7, so screenWidth is 393.
      val screenWidth = (size.x.toFloat()/screenPixelRatio).roundToInt()
      val screenHeight = (size.y.toFloat()/screenPixelRatio).roundToInt()
      result.success(hashMapOf<String, Any?> (
          "isPad" to isPad,
          "screenWidth" to screenWidth,
          "screenHeight" to screenHeight,
          "screenPixelRatio" to screenPixelRatio
      ));
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Removing the handler stops channel calls from reaching this plugin after the engine
    // detaches.
    channel.setMethodCallHandler(null)
  }
}
