package app.task

import app.common.util.CommonUtils.parseIntOrZero
import app.common.util.ConfigRepository
import app.common.util.DeviceInfo
import app.common.util.MmkvStore
import app.core.AppContext
import app.core.UserSession
import com.privolin.entity.Task
import java.io.File

/**
 * CPM 任务状态
 *
 * Every popup_cpm_num-th rewarded video (UserSession's total count) is replaced by a task: install
 * and open an app from an ad. The state is the click time and ad network of the last ad click, and
 * the user packages seen when the task dialog opened; a package installed since then is the
 * task's app ("lastPackage").
 */
object TaskManager {
    private var lastCheckTime = 0L
    private var networkFirmId = 0
    private var packages: List<String>? = null

    fun shouldIntercept(): Boolean {
        val num = UserSession.getInstance().getOnlineConfig().popup_cpm_num.parseIntOrZero()
        val total = UserSession.getInstance().getTotalCount()
        return num > 0 && total > 0 && total % num == 0
    }

    fun getCpmTask(): Task = ConfigRepository.getTaskConfig()?.cpm ?: Task()

    fun refresh() {
        packages = DeviceInfo.getUserPackageNameList()
    }

    fun updateTime(networkFirmId: Int) {
        this.networkFirmId = networkFirmId
        lastCheckTime = System.currentTimeMillis()
    }

    fun getLastCheckTime(): Long = lastCheckTime

    fun resolvePackage(): String? {
        val last = MmkvStore.getString("lastPackage")
        if (!last.isNullOrEmpty()) return last
        val before = packages ?: return null
        val installed = DeviceInfo.getUserPackageNameList().firstOrNull { it !in before } ?: return null
        MmkvStore.putString("lastPackage", installed)
        return installed
    }

    /**
     * The newest valid APK in the clicked ad network's download folder (AppJson taskCache*, under
     * the app's external files dir); network firm ids 8 Tencent, 15 CSJ, 28 Kuaishou.
     */
    fun findCacheFile(): File? {
        val json = AppContext.instance.getAppJson()
        val dir = when (networkFirmId) {
            8 -> json.taskCacheTX
            15 -> json.taskCacheCSJ
            28 -> json.taskCacheKS
            else -> null
        } ?: return null
        val base = AppContext.instance.context.getExternalFilesDir(null) ?: return null
        return File(base, dir).listFiles()?.filter { DeviceInfo.isValidApk(it) }?.maxByOrNull { it.lastModified() }
    }

    fun reset() {
        lastCheckTime = 0L
        networkFirmId = 0
        packages = null
    }
}
