/*
 * Holds the intent extra keys that FlutterManager attaches when it launches a page.
 */
package cn.renvalio.flutter

object FlutterConstant {
    const val uniqueId = "uniqueId"
    const val arguments = "arguments"
    const val url = "url"
}
