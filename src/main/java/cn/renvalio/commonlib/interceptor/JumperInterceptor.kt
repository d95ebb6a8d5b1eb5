/*
 * Defines a URL interceptor contract and a shared list; when the companion first loads, begin()
 * adds one ChineseJumpInterceptor to interfaces.
 */
package cn.renvalio.commonlib.interceptor

import com.zenmerel.chinese.common.ChineseJumpInterceptor

interface JumperInterceptor {

    fun intercept(url: String?): Boolean

    companion object {
        val interfaces: MutableList<JumperInterceptor> = ArrayList()
        val begin: Boolean = begin()
        private fun begin(): Boolean {
            interfaces.add(ChineseJumpInterceptor())
            return true
        }
    }


}
