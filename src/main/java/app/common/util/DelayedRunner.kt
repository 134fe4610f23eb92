package app.common.util

import android.os.Handler
import android.os.Looper

/**
 * 延迟任务执行工具类
 * 功能：提供延迟执行任务的能力，延迟任务在主线程执行
 */
object DelayedRunner {

    /**
     * 执行延迟任务
     * @param runnable 要执行的任务
     * @param delay 延迟时间（毫秒）
     */
    fun postDelayed(runnable: Runnable, delay: Long) {
        // 延迟时间<=0时直接同步执行
        if (delay <= 0) {
            // A delay of zero or less runs the task right away on the calling thread, which may
            // not be the main thread.
            runnable.run()
            return
        }

        // A new main-looper Handler is made on every call, so pending tasks cannot be cancelled
        // later.
        Handler(Looper.getMainLooper()).postDelayed(runnable, delay)
    }


}
