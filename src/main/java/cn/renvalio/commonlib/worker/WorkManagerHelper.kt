package cn.renvalio.commonlib.worker

import androidx.lifecycle.Observer
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager

import cn.renvalio.commonlib.utils.ExpirableCache

import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * WorkManager 工具类
 * 提供任务管理功能
 */
class WorkManagerHelper private constructor(private val workManager: WorkManager) {
    // 存储等待中的任务信息，key 为任务的唯一标识符
    private val workMap = mutableMapOf<String, OneTimeWorkRequest>()
    // 已在监控中的任务ID集合
    private val monitoredWorkIds = mutableSetOf<UUID>()

    companion object {
        @Volatile
        private var INSTANCE: WorkManagerHelper? = null

        /**
         * 获取单例实例
         * @param workManager WorkManager 实例
         * @return WorkManagerHelper 实例
         */
        @JvmStatic
        fun getInstance(workManager: WorkManager): WorkManagerHelper {
            // Double-checked locking; the workManager argument is ignored after the first call.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: WorkManagerHelper(workManager).also { INSTANCE = it }
            }
        }
    }

    /**
     * 安排一个新的定时任务
     * @param tag 任务的唯一标识符
     * @param delaySeconds 延迟执行的秒数
     * @param jsonParams 任务参数的序列化数据
     */
    fun enqueueWork(tag: String, delaySeconds: Long, jsonParams: String) {
        // 避免重复添加相同任务
        if (workMap.containsKey(tag)) {
            // A tag still in workMap is dropped, and its new jsonParams are not stored.
            return
        }

        // 构建任务请求
        val inputData = Data.Builder()
            .putString("worker_extra_data", tag)
            .build()

        // 将任务标识符与任务参数缓存
        ExpirableCache.put(tag, jsonParams)

        // The worker receives only the tag; jsonParams reach it through ExpirableCache under the
        // same tag.
        val workRequest = OneTimeWorkRequestBuilder<NotificationWorker>()
            .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
            .setInputData(inputData)
            .addTag(tag)
            .build()

        // 维护工作映射
        workMap[tag] = workRequest

        // 入队任务
        workManager.enqueue(workRequest)

        // 启动任务状态监控
        monitorWork(tag, workRequest.id)
    }

    /**
     * 监控任务执行状态
     * @param tag 任务标识符
     * @param workId 任务ID
     */
    private fun monitorWork(tag: String, workId: UUID) {
        try {
            // 防止重复监控同一个任务
            if (monitoredWorkIds.contains(workId)) {
                return
            }
            monitoredWorkIds.add(workId)

            // Once the work succeeds, fails or is cancelled, the tag is freed so it can be
            // enqueued again (unless it already names newer work), and the observer is removed.
            val liveData = workManager.getWorkInfoByIdLiveData(workId)
            liveData.observeForever(object : Observer<WorkInfo?> {
                override fun onChanged(workInfo: WorkInfo?) {
                    if (workInfo?.state?.isFinished == true) {
                        if (workMap[tag]?.id == workId) workMap.remove(tag)
                        monitoredWorkIds.remove(workId)
                        liveData.removeObserver(this)
                    }
                }
            })
        } catch (e: Exception) {
            // 捕获异常，防止应用崩溃
            monitoredWorkIds.remove(workId)
        }
    }

    /**
     * 取消特定任务
     * @param tag 任务标识符
     */
    fun cancelWork(tag: String) {
        workMap[tag]?.let {
            workManager.cancelWorkById(it.id)
            // The id leaves monitoredWorkIds later, when the observer sees the finished state.
            workMap.remove(tag)
        }
    }

    /**
     * 取消所有等待中的任务
     */
    fun cancelAll() {
        workMap.values.forEach { workRequest ->
            workManager.cancelWorkById(workRequest.id)
        }
        workMap.clear()
    }

    /**
     * 获取所有等待中的任务标识符
     * @return 任务标识符列表
     */
    fun getPendingWork(): List<String> {
        // Returns a snapshot copy of the tags.
        return workMap.keys.toList()
    }

    /**
     * 在应用重启后取消所有任务
     */
    fun handlePendingTasksOnRestart() {
        // Cancels every request in this WorkManager, including ones not enqueued here; workMap is
        // left unchanged.
        workManager.cancelAllWork();

    }
}
