package cn.renvalio.commonlib.activity

/** The launch fragment's host, told when the splash has ended and whether the H5 package was updated. */
interface LaunchFinish {
    fun launchFinish(isH5Updated: Boolean)
}
