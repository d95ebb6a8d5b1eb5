/*
 * Runs the app launch sequence for business apps. onCreate waits for the gray switch config, or a
 * 5000 ms timeout, and executeGraySwitch runs once, whichever comes first. It may show an upgrade
 * dialog and then builds a component list: subclass components, an optional app update component
 * and, for H5 main frames, an H5 check component in front. AppStartUpManager.startUp runs that
 * list on a worker, and the merged timing/state map goes to BaseMainActivity on the UI thread. The
 * fragment is also the H5 update listener, so a finished H5 update, successful or failed, makes
 * the activity reload its page.
 */
package cn.renvalio.commonlib.startup.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.renvalio.base.model.ErrorModel
import cn.renvalio.commonlib.activity.BaseMainActivity
import cn.renvalio.commonlib.common.BaseFragment
import cn.renvalio.commonlib.gray.GrayUtils
import cn.renvalio.commonlib.model.PerAppModel
import cn.renvalio.commonlib.startup.AppStartUpManager
import cn.renvalio.commonlib.startup.component.ComponentStartUpListener
import cn.renvalio.commonlib.startup.component.H5CheckComponent
import cn.renvalio.commonlib.startup.component.LaunchAppUpdateComponent
import cn.renvalio.commonlib.startup.model.H5StartUpModel
import cn.renvalio.commonlib.utils.AppManager
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.commonlib.utils.kotlin.TaskUtils
import cn.renvalio.commonlib.utils.mainh5.H5Manager
import cn.renvalio.router.utils.TaskUtil

import java.util.HashMap
import java.util.Vector

/**
 * 该fragment 为所有业务应用的启动基类，相关的公共处理都放在这个类里来实现
 * apk更新逻辑不纳入业务应用中进行处理，全部由该类自动处理
 * 通过获取启动预加载的组件列表来实现自动处理h5(h5包的加载，h5是否为主框架，h5是否强更机制)等业务逻辑
 * support子类集成方法，供特殊应用自定义控制是否启用apk更新，以及开启h5(针对某些应用有特殊需求)
 *
 */
abstract class BaseLaunchFragment @JvmOverloads constructor(TAG: String = "AppLaunch") : BaseFragment(), H5Manager.H5UpdateListener {
    //标记启动过程是否完成
    open var startUpFinish = false
    var TAG: String = TAG  //子类log Tag 可通过构造传进来
    open var launchAppFragmentFinish = true
    var startTime: Long = 0
    /**
     * Collects launch data such as "gray_switch_time", "startUpComponentTime" and the state map
     * from the components; null values are dropped before it reaches the activity.
     */
    open var tmpState: MutableMap<String, Any?> = HashMap()
    /**
     * Set by the timeout so that a late GrayUtils callback no longer triggers executeGraySwitch.
     */
    var isStopRequestSwitch: Boolean = false
    var techDt: Long = 0
    var isRequestNetSwitchFinish: Boolean = false//开关拉取状态 true代表求情完成，不管成功还是失败 都会会true ； false 代表开关拉取没有完成

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layout, null)
    }

    /**
     * 获取布局文件  子类实现
     */
    open val layout: Int
        get() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseFragment>.onCreate(savedInstanceState)
        startUpFinish = false
        // Baseline for every elapsed time recorded in tmpState and techDt.
        startTime = System.currentTimeMillis()
        //灰度拉取开关 超时策略
        TaskUtils.runOnUiThread(5000) {
            DLog.i(TAG, "BaseLaunchFragment onCreate --拉取配置 postDelayed 5000 finish")
            // After 5000 ms the timeout runs executeGraySwitch itself; if the switch callback
            // already ran it, the isRequestNetSwitchFinish guard makes this a no-op.
            isStopRequestSwitch = true//标记停止回调
            executeGraySwitch()
        }
        GrayUtils.update {
            // The timeout has already taken over the launch, so this late result is ignored.
            if (isStopRequestSwitch) return@update
            DLog.i(TAG,
                    "BaseLaunchFragment onCreate -- isRequestNetSwitchFinish finish")
            // Posted to the UI thread so both paths check and set the guard flag on the same
            // thread.
            TaskUtils.runOnUiThread { executeGraySwitch() }
        }
    }

    /**
     * 开关设置更新完成后，自动执行该方法
     */
    internal fun executeGraySwitch() {
        // Both the timeout and the switch callback can reach this point; only the first one
        // continues.
        if (isRequestNetSwitchFinish) { //避免重复执行
            DLog.i(TAG, "已经执行过executeAppStart，不必重复执行")
            return
        }
        val current = System.currentTimeMillis()
        // For example, startTime 1000 and current 1450 record gray_switch_time as 450.
        val timeTemp = current - startTime
        tmpState.put("gray_switch_time", timeTemp)
        isRequestNetSwitchFinish = true
        AppManager.checkGraySwitch()//开关拉取已经完成 主动检查一次启动页显示问题
        val appEntity = AppStartUpManager.getAppUpdateConfigFromGraySwitch()//获取状态
        if (appEntity != null) {
            // Only the "force" and "optional" upgrade types change the flow; any other value goes
            // straight to executeAppStart.
            if (appEntity.getApp_version().getUpgradeType().equals("force") ||
                    appEntity.getApp_version().getUpgradeType().equals("optional")) {
                if (appEntity.getApp_version().getUpgradeType().equals("force")) {
                    //客户端强制更新
                    AppStartUpManager.checkStudentHasClass(object : AppStartUpManager.HasClassListener {
                        override fun result(hasClass: Boolean) {
                            if (hasClass) {
                                // When hasClass is true, only the dialog is shown and
                                // executeAppStart is not called on this path.
                                TaskUtil.runOnUiThread(2000) { AppManager.showUpdateDialog(activity, appEntity) }
                            } else {
                                executeAppStart(current)
                            }
                        }
                    })
                    // Returns so that the launch at the end of the method waits for the class
                    // check result instead of running now.
                    return
                } else {
                    // With an optional upgrade, the dialog appears after 2000 ms while the launch
                    // continues below.
                    TaskUtil.runOnUiThread(2000) { AppManager.showUpdateDialog(activity, appEntity) }
                }
            }
        }
        executeAppStart(current)//没有更新app  机会执行启动同进程序（预加载）
    }

    /**
     * 开始执行启动同进程序
     */
    private fun executeAppStart(current: Long) {
        //获取启动同进程序
        var velt: Vector<ComponentStartUpListener>? = getStartUpCompinents()
        // A null list from the subclass is treated as an empty one.
        if (velt == null) {
            velt = Vector()
        }
        //如果客户端更新提示不想显示 可以设置
        if (useRenvalioAppUpdate()) {
            val launchAppUpdate = LaunchAppUpdateComponent("launchAppUpdate")
            // Appended after the subclass components.
            velt.add(launchAppUpdate)
        }
        if (mainIsH5()) { //判断主框架是否是h5

            //  主框架是H5 的情况下启动h5组件加载h5
            val component = H5CheckComponent("h5")
            component.setBusiness(true)
            val mode = H5StartUpModel()
            mode.setH5UpdateType(updateH5Type)
            mode.setUpdateForce(updateH5IsForce)
            mode.setListener(this)
            component.setModel(mode)
            // Inserted at index 0 so the H5 check comes first in the list.
            velt.add(0, component)
        }

        AppStartUpManager.setTag(TAG)//设置标签
        // With nothing to run, the worker is skipped and an empty state map finishes the launch at
        // once.
        if (velt!!.isEmpty()) { //主框架为原生直接进入app 开始执行startUpFinishInBaseLaunchFragment
            this.startUpFinishInBaseLaunchFragment(HashMap(), current)
            return
        }
        TaskUtil.addWork {
            // startUp runs off the UI thread; the callback below switches back to the UI thread.
            val state = AppStartUpManager.startUp(velt!!)
            startUpFinishInBaseLaunchFragment(state, current)
        }
    }

    /**
     * startup启动预加载完成回调
     */
    internal fun startUpFinishInBaseLaunchFragment(state: Map<String, Any?>?, current: Long) {
        TaskUtils.runOnUiThread {
            // Measured from startTime, so this total also covers the gray switch wait.
            val techTemp = System.currentTimeMillis() - startTime
            DLog.i(TAG,
                    "启动组件执行完毕，时长为：" + techTemp)
            val timeTemp = techTemp
            tmpState.put("startUpComponentTime", timeTemp)
            if (state != null) {
                // Component state keys can overwrite earlier entries that share the same key.
                tmpState.putAll(state)
            }
            techDt = techTemp
            DLog.i(TAG, "启动过程都已完成")
            startUpComponentComplate()
        }
    }

    /**
     * 预加载结束后，标记启动完成
     */
    private fun startUpComponentComplate() {
        // Set before the activity callback, so startUpFinish already reads true when the activity
        // receives the result.
        startUpFinish = true
        //执行基类回调
        excuteBaseMainStartUpComplete()
    }

    /**
     * app启动预加载完成  检测h5是否更新  进入app
     */
    open fun excuteBaseMainStartUpComplete() {
        //添加启动log
        EventUtil.addItsInfo("appStart", "excuteBaseMainStartUpComplete", null, "BaseLaunchFragment")
        // If the fragment is detached, the result is dropped; otherwise the activity is expected
        // to be a BaseMainActivity.
        if (activity != null) {
            (activity as BaseMainActivity).startUpComplate(tmpState.filterValues { it != null } as Map<String, Any>, techDt)
        }
    }

    /**
     * 获得定制化的预加载组件get
     */
    abstract fun getStartUpCompinents(): Vector<ComponentStartUpListener>?

    override fun start() {

        //这里什么都不用做
    }

    override fun progress(showTip: String?, percent: Int) {

        //这里什么都不用做
    }

    override fun updateState(message: String?) {

        //这里什么都不用做
    }

    /**
     * Success and failure both lead to h5Finished, so the page reload happens whatever the update
     * outcome.
     */
    override fun success(type: String?, statModel: PerAppModel?) {
        //h5更新成功回调
        h5Finished()
    }

    override fun fail(errorModel: ErrorModel?, statModel: PerAppModel?) {
        //h5更新失败回调
        h5Finished()
    }

    override fun onDestroy() {
        super.onDestroy()
        DLog.i(TAG, "relese启动过程数据")
        // Frees the startup manager's data when the launch fragment is destroyed.
        AppStartUpManager.release()
    }

    /**
     * H5下载更新完成
     */
    private fun h5Finished() {
        if (mainIsH5()) {
            //当h5更新结束后  检测是否需要加载h5包
            TaskUtil.runOnUiThread {
                DLog.i(TAG, "h5完成，重新加载h5")
                // The flag is set before h5Finished and loadUrl run on the activity.
                if (activity != null) {
                    (activity as BaseMainActivity).h5UpdateFinish = true
                    (activity as BaseMainActivity).h5Finished()
                    (activity as BaseMainActivity).loadUrl()
                }
            }
        }
    }

    /**
     * 获取h5主框架更新类型  由子类来实现
     */
    abstract val updateH5Type: Int

    /**
     * h5是否强更
     */
    abstract val updateH5IsForce: Boolean

    /**
     * 主框架是否是H5
     */
    open fun mainIsH5(): Boolean {
        // Any positive H5 update type counts as an H5 main frame and adds the H5 check component.
        return updateH5Type > 0
    }

    /**
     * 使用app更新中心 子类可以返回false
     */
    open fun useRenvalioAppUpdate(): Boolean {
        // Subclasses return false to keep LaunchAppUpdateComponent out of the component list.
        return true
    }
}
