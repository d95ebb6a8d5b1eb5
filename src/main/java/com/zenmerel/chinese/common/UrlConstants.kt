/*
 * Maps the app's environment setting to server addresses for the H5 pages, the PKM service,
 * logging and SparkABC. The two getters call Envi.getTempEnvi() on every read, so a changed
 * environment takes effect on the next access with no cached copy. A return of 1 selects QA, 2
 * selects SIM, and any other value falls back to ONLINE. The nested objects only hold constants.
 */
package com.zenmerel.chinese.common

import cn.renvalio.commonlib.utils.Envi

object UrlConstants {

    /**
     * Worked case: if getTempEnvi() returns 2, this yields H5_API.SIM; if it returns 0 or 5, it
     * yields H5_API.ONLINE.
     */
    val h5BaseUrl: String
        get() = when (Envi.getTempEnvi()) {
            1 -> H5_API.QA
            2 -> H5_API.SIM
            else -> H5_API.ONLINE
        }

    val pKM01Url: String
        get() = when (Envi.getTempEnvi()) {
            1 -> PKM_01_API.QA
            2 -> PKM_01_API.SIM
            else -> PKM_01_API.ONLINE
        }

    /**
     * H5环境地址
     */
    object H5_API {
        /**
         * Each address ends in address=, so text appended to it becomes the value of that query
         * parameter.
         */
        const val QA =
            "https://h5-qa.example/parent_center/protocol?navType=2&address="
        const val ONLINE =
            "https://h5-online.example/parent_center/protocol?navType=2&address="
        const val SIM =
            "https://h5-sim.example/parent_center/protocol?navType=2&address="
    }

    /**
     * Nothing in this object picks among these by environment. The online WebSocket addresses use
     * wss, while QA and SIM use ws.
     */
    object Log {
        const val HIGH_WS_LOG_QA = "ws://biz-log-qa.example/websocket"
        const val HIGH_WS_LOG_SIM = "ws://biz-log-sim.example/websocket"
        const val HIGH_WS_LOG_ONLINE = "wss://biz-log-online.example/websocket"

        const val HIGH_HTTP_LOG_QA = "https://biz-log-qa.example"
        const val HIGH_HTTP_LOG_SIM = "https://biz-log-sim.example"
        const val HIGH_HTTP_LOG_ONLINE = "https://biz-log-online.example"

        const val TECH_WS_LOG_QA = "ws://tech-log-qa.example/websocket"
        const val TECH_WS_LOG_SIM = "ws://tech-log-sim.example/websocket"
        const val TECH_WS_LOG_ONLINE = "wss://tech-log-online.example/websocket"

        const val TECH_HTTP_LOG_QA = "https://tech-log-qa.example"
        const val TECH_HTTP_LOG_SIM = "https://tech-log-sim.example"
        const val TECH_HTTP_LOG_ONLINE = "https://tech-log-online.example"

        const val FS_LOG_QA = "https://fs-qa.example/uploadFile"
        const val FS_LOG_SIM = "https://fs-sim.example/uploadFile"
        const val FS_LOG_ONLINE = "https://fs-online.example/uploadFile"

        //获取时间戳
        const val SENVER_TIME_API = "https://api-online.example/api/account_center/setting/getSystemTime"
    }

    object PKM_01_API {
        const val QA = "https://pkm-test.example/v1/qa"
        const val ONLINE = "https://pkm-online.example/v1/online"
        const val SIM = "https://pkm-test.example/v1/sim"
    }

    /**
     * SparkABC环境
     */
    object SparkABC_API {
        const val QA = "https://api-qa.example/api"
        const val ONLINE = "https://api-online.example/api"
        const val SIM = "https://api-sim.example/api"
    }
}
