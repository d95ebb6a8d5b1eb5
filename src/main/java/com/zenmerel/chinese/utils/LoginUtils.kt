package com.zenmerel.chinese.utils

import android.net.Uri

import cn.renvalio.flutter.FlutterUtils

import com.zenmerel.chinese.activity.SparkChineseMainActivity

/**
 * The login gate for page jumps: the login lives in the Flutter main page, not in an H5 page.
 */
object LoginUtils {

    private const val LOGIN_PAGE = "login"

    /**
     * @return true when the url is intercepted: a url to the login page (last path segment
     * "login") opens the Flutter login route instead.
     */
    @JvmStatic
    fun hookUrl(url: String): Boolean {
        if (Uri.parse(url).lastPathSegment != LOGIN_PAGE) return false
        FlutterUtils.openFlutterPage(LOGIN_PAGE, SparkChineseMainActivity::class.java)
        return true
    }
}
