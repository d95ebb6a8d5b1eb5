/*
 * Holds a decoded push payload; PushActivity fills it from JSON with GsonUtil, and extra holds
 * display and mini-app options stored as integer flags, where only the value 1 means on.
 */
package com.zenmerel.chinese.push

class PushBean {
    var id: String? = null
    var title: String? = null
    var summary: String? = null
    var url: String? = null
    var img: String? = null
    var type: Int = 0

    var extra: PushInfoExtra? = null

    class PushInfoExtra {
        /**
         * A Kotlin getter for a property named "is…" keeps that name, so without the rename it
         * would clash on the JVM with the isShowTitleBar() function below.
         */
        @get:JvmName("getIsShowTitleBar")
        var isShowTitleBar: Int = 0

        var orientation: Int = 0

        /**
         * Kept private and set only through setIsOpenMini, so callers read it only as the Boolean
         * from isOpenMini().
         */
        private var isOpenMini: Int = 0

        var openmini: Map<*, *>? = null

        /**
         * Only exactly 1 is true; 0, 2 or any other value reads as false.
         */
        fun isShowTitleBar(): Boolean {
            return isShowTitleBar == 1
        }

        fun isOpenMini(): Boolean {
            return isOpenMini == 1
        }

        fun setIsOpenMini(isOpenMini: Int) {
            this.isOpenMini = isOpenMini
        }

        override fun toString(): String {
            return "PushInfoExtra{" +
                    "isShowTitleBar=" + isShowTitleBar +
                    ", orientation=" + orientation +
                    ", isOpenMini=" + isOpenMini +
                    ", openmini=" + openmini +
                    '}'
        }
    }

    override fun toString(): String {
        return "PushBean{" +
                "id='" + id + '\'' +
                "title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", url='" + url + '\'' +
                ", img='" + img + '\'' +
                ", type=" + type +
                ", extra=" + extra +
                '}'
    }
}
