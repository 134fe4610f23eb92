package app.core

import app.common.util.EventCenter
import app.common.util.MmkvStore
import app.task.TaskManager

/**
 * Task completion without the CPM screen: the same bookkeeping as TaskCpmActivity.finishTask.
 */
class AppStore {
    fun reload() {
        MmkvStore.putString("lastPackage", "")
        UserSession.getInstance().incrementTotalCount()
        TaskManager.reset()
        EventCenter.update("task")
    }

    companion object {
        private val instance = AppStore()
        fun getInstance(): AppStore = instance
    }
}
