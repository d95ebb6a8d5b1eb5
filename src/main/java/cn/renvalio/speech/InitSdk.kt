package cn.renvalio.speech

import cn.renvalio.init.InitHelper

/**
 * Start-up hook of the speech module; the module has nothing to start, so every hook keeps its
 * default.
 */
class InitSdk : InitHelper
