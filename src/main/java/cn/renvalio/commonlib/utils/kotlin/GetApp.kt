package cn.renvalio.commonlib.utils.kotlin

import cn.renvalio.commonlib.App

/** The app's App instance (set in App.attachBaseContext). */
fun getApp(): App = App.app
