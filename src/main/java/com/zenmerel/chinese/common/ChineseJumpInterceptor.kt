package com.zenmerel.chinese.common

import cn.renvalio.commonlib.interceptor.JumperInterceptor

import com.zenmerel.chinese.utils.LoginUtils

class ChineseJumpInterceptor : JumperInterceptor {
    /**
     * @param url 跳转的页面url
     * @return true 表示已经拦截 false 表示未拦截
     */
    override fun intercept(url: String?): Boolean {
        // A null url is checked as an empty string, never passed on as null.
        return LoginUtils.hookUrl(url ?: "")
    }
}
