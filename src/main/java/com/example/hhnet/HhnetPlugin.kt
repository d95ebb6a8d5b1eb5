/*
 * Bridges the Flutter method channel "hhnet" to an HTTP client on Android. A "net" call carries a
 * map with the HTTP method, URL, headers, query parameters, body data, timeout and retry count,
 * and onMethodCall turns it into one asynchronous request. Every finished request, whether it
 * succeeded or failed, is answered through result.success with the map built by dealResponse, so
 * Dart sees failures as an "error" entry rather than a platform exception. onAttachedToEngine must
 * run before any call arrives, because it creates the channel and registers this handler;
 * onDetachedFromEngine removes the handler.
 */
package com.example.hhnet

import cn.renvalio.lib.network.http.HttpClient
import cn.renvalio.lib.network.http.callback.StringCallback
import cn.renvalio.lib.network.http.model.HttpHeaders
import cn.renvalio.lib.network.http.model.Response
import cn.renvalio.lib.network.http.tag.Timeout
import com.google.gson.Gson
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class HhnetPlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * Only the POST branch uses this, to turn the data map into a JSON body.
   */
  private var gson = Gson()
  private val mTag = "Android HHNetPlugin"
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "hhnet")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "net") {
      // Unchecked cast: the Dart side must send a map. Each missing key below falls back to a
      // default instead of failing.
      var arguments = call.arguments as Map<String, Any>
      // A missing method gives an empty string, which matches no branch of the when below and ends
      // in notImplemented.
      val method = if(arguments.containsKey("method")) arguments["method"] as String else ""
      val url = if(arguments.containsKey("url")) arguments["url"] as String else ""
      val headerDic = HashMap<String, String>()
      if (arguments.containsKey("header")) {
        // Values are converted with toString, so a number 5 becomes "5", and a null value becomes
        // the text "null".
        val header = arguments["header"] as HashMap<String, Any>
        for(key in header.keys) {
          headerDic[key] = header[key].toString()
        }
      }

      val headers = HttpHeaders()
      // HttpHeaders takes a LinkedHashMap, so the entries are copied into one in the order the
      // HashMap iterates them.
      headers.headersMap = getMapValueForLinkedHashMap(headerDic)
      val queryDic = HashMap<String, String>()
      if (arguments.containsKey("queryParameters")) {
        val queryParameters = arguments["queryParameters"] as HashMap<String, Any>
        for(key in queryParameters.keys) {
          queryDic[key] = queryParameters[key].toString()
        }
      }

      var dataDic = HashMap<String, Any>()
      if (arguments.containsKey("data")) {
        // Only POST sends this map. GET, PUT, HEAD and DELETE ignore any data the caller passes.
        dataDic = arguments["data"] as HashMap<String, Any>
      }

      // The value is in milliseconds and defaults to 15000. The same number fills all three
      // Timeout durations, so 5000 gives 5 seconds for each.
      val timeoutIntervalInt = if(arguments.containsKey("timeoutInterval")) arguments["timeoutInterval"] as Int else 15000
      val timeout = Timeout(timeoutIntervalInt, timeoutIntervalInt, timeoutIntervalInt, TimeUnit.MILLISECONDS)
      // With the default of 0, no retries are requested.
      val retryCount = if(arguments.containsKey("retryCount")) arguments["retryCount"] as Int else 0
      // Matching is case-sensitive: "get" falls through to notImplemented.
      when(method) {
        "GET" -> HttpClient.get(url)
          .headers(headers)
          .params(queryDic)
          .timeout(timeout)
          .retryCount(retryCount)
          .execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>) {
              result.success(dealResponse(response))
            }

            // Failures are reported with success as well. dealResponse marks them by adding the
            // error map.
            override fun onError(response: Response<String>) {
              super.onError(response)
              result.success(dealResponse(response))
            }
          })
        "PUT" -> HttpClient.put(url)
          .headers(headers)
          .params(queryDic)
          .timeout(timeout)
          .retryCount(retryCount)
          .execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>) {
              result.success(dealResponse(response))
            }

            override fun onError(response: Response<String>) {
              super.onError(response)
              result.success(dealResponse(response))
            }
          })
        "HEAD" -> HttpClient.head(url)
          .headers(headers)
          .params(queryDic)
          .timeout(timeout)
          .retryCount(retryCount)
          .execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>) {
              result.success(dealResponse(response))
            }

            override fun onError(response: Response<String>) {
              super.onError(response)
              result.success(dealResponse(response))
            }
          })
        "POST" -> HttpClient.post(url)
          .headers(headers)
          .params(queryDic)
          .isSpliceUrl(true)
          .timeout(timeout)
          .upJson(gson.toJson(dataDic))
          .retryCount(retryCount)
          .execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>) {
              result.success(dealResponse(response))
            }

            override fun onError(response: Response<String>) {
              super.onError(response)
              result.success(dealResponse(response))
            }
          })
        "DELETE" -> HttpClient.delete(url)
          .headers(headers)
          .params(queryDic)
          .timeout(timeout)
          .retryCount(retryCount)
          .execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>) {
              result.success(dealResponse(response))
            }

            override fun onError(response: Response<String>) {
              super.onError(response)
              result.success(dealResponse(response))
            }
          })
        else -> result.notImplemented()
      }
    } else {
      result.notImplemented()
    }
  }

  /**
   * Builds the reply map from statusCode, statusMessage, data and headers, putting an empty string
   * or empty map in place of a null. Any code other than exactly 200, including 201 or 204, also
   * adds an "error" map.
   */
  fun dealResponse(response: Response<String>): Map<String, Any> {
    val resultData = HashMap<String, Any>()
    resultData["statusCode"] = response.code()
    resultData["statusMessage"] = response.message() ?: ""
    resultData["data"] = response.body() ?: ""
    resultData["headers"] = response.headers()?.toMap() ?: HashMap<String, Any>()
    //判断code
    if (response.code() != 200) {
      //有异常时返回异常信息，否则按照HTTP状态错误返回
      val error = HashMap<String, Any?>()
      val exception = response.exception
      // Example: a 404 with no exception gives an error whose code is 404, whose domain is the
      // status message and whose description is "HttpException". When an exception is present, the
      // exception's toString becomes the domain and its message, which may be null, becomes the
      // description.
      if (exception != null) {
        error["code"] = response.code()
        error["domain"] = exception.toString()
        error["description"] = exception.message
      } else {
        error["code"] = response.code()
        error["domain"] = resultData["statusMessage"]
        error["description"] = "HttpException"
      }
      resultData["error"] = error
    }
    return resultData
  }

  /**
   * Returns a new empty map for empty input. Otherwise it copies each entry, keeping the iteration
   * order of dataMap.
   */
  private fun getMapValueForLinkedHashMap(dataMap: Map<String, String>): LinkedHashMap<String, String> {
    val linkedHashMap = LinkedHashMap<String, String>()
    if (dataMap == null || dataMap.size == 0) {
      return linkedHashMap
    }
    for (key in dataMap.keys) {
      linkedHashMap.put(key, dataMap.get(key).toString())
    }
    return linkedHashMap
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the handler is cleared here. The channel object is created again on the next attach.
    channel.setMethodCallHandler(null)
  }
}
