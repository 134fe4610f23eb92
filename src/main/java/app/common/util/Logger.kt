package app.common.util

import android.util.Log

object Logger {

    /**
     * Logging starts on and can only be changed through setEnabled.
     */
    private var enabled: Boolean = true
    private val TAG: String? = Logger::class.java.canonicalName

    /**
     * 错误日志
     * @param error 日志内容
     * @param tag 日志名
     */
    fun logError(
        error: String,
        tag: String? = null,
    ) {
        // If no tag is given, the class's canonical name is used.
        if (enabled) Log.e(tag ?: TAG, error)
    }

    /**
     * 逻辑日志
     * @param log 日志内容
     * @param tag 日志名
     */
    fun logDebug(
        log: String,
        tag: String? = null,
    ) {
        if (enabled) Log.d(tag ?: TAG, log)
    }

    fun logInfo(log: String, tag: String? = null) {
        if (enabled) Log.i(tag ?: TAG, log)
    }

    fun logVerbose(log: String, tag: String? = null) {
        if (enabled) Log.v(tag ?: TAG, log)
    }

    /**
     * @param enabled 是否开启日志功能
     */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

}
