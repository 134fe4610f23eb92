/*
 * Shows messages in three ways: a system Toast through the application context, a styled TextView
 * added to an Activity's decor view, and a ToastView added the same way. The two window variants
 * share the view id R.id.windowToast, which works as a lock: while a view with that id is in the
 * decor view, further window-toast calls on that activity do nothing. Only the system Toast is
 * remembered in lastToast, so clear() cancels just that one.
 */
package app.common.util

import android.app.Activity
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.common.util.CommonUtils.parseHtml
import app.core.AppContext
import app.ui.cartoon.ToastView
import com.zero.liquor.educate.R

/**
 * 通用Toast工具类：提供快捷显示Toast的方法，包含非空判断
 */
object ToastUtils {

    /**
     * 显示Toast，内容为消息字符串
     *
     * @param message 待显示的Toast文本（null/空字符串时不显示）
     */
    fun showToast(message: String?) {
        // 非空判断：仅当消息非空时才执行显示（复用StringUtils避免重复逻辑）
        if (StringUtils.isNotEmpty(message)) {
            // 长时长Toast（约3.5秒）
            val appContext = AppContext.instance.context
            // By this point the message is known to be non-null and non-empty, and it is shown for
            // the long duration.
            val toast = Toast.makeText(appContext, message, Toast.LENGTH_LONG)
            toast.show()
            // Only the newest toast is kept, so clear() cannot cancel an earlier toast that is
            // still on screen.
            lastToast = toast
        }

    }

    fun showWindowToast(activity: Activity?, message: String?) {
        // 基础校验
        activity ?: return
        // A finishing activity is skipped, so no view is added to a window that is about to be
        // destroyed.
        if (activity.isFinishing) return

        // The decor view is a FrameLayout on Android, which is why FrameLayout.LayoutParams with a
        // gravity take effect below.
        val decorView = activity.window.decorView as ViewGroup


        // 防止重复添加
        if (decorView.findViewById<View>(R.id.windowToast) != null) return

        val toastView = TextView(decorView.context)
        // Setting this id is what lets the findViewById check above block a second window toast
        // until this one is removed.
        toastView.id = R.id.windowToast

        val margin = ScreenUtils.dpToPx(16f)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            ScreenUtils.dpToPx(82f)
        ).apply {
            // The view is 82dp tall, sits 16dp in from each side and 120dp above the bottom, and
            // is anchored to the bottom by its gravity.
            setMargins(margin, 0, margin, ScreenUtils.dpToPx(120f))
            gravity = Gravity.BOTTOM
        }

        toastView.setTextColor(ContextCompat.getColor(decorView.context, com.kwad.sdk.R.color.white))
        toastView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        toastView.gravity = Gravity.CENTER
        toastView.setLineSpacing(0f, 1.5f)
        toastView.setBackgroundResource(R.drawable.bg_toast_window)

        decorView.addView(toastView, layoutParams)
        // parseHtml lets the message carry simple HTML markup, and a null message gives empty
        // text.
        toastView.text = message.parseHtml()
        // Removed again after a long toast's time (about 3.5 s), so it leaves the screen and later toasts can show.
        decorView.postDelayed({ decorView.removeView(toastView) }, 3500)
    }

    /**
     * Shares the windowToast id with showWindowToast, so a view from either call blocks both. This
     * variant is 62dp tall, and its content and styling come from ToastView.setToast.
     */
    fun showWindowToastView(activity: Activity? , message: String?) {
        activity ?: return
        if (activity.isFinishing) return

        val decorView = activity.window.decorView as ViewGroup
        if (decorView.findViewById<View>(R.id.windowToast) != null) return

        val layout = ToastView(activity).apply {
            id = R.id.windowToast
        }

        val margin = ScreenUtils.dpToPx(16f)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            ScreenUtils.dpToPx(62f)
        ).apply {
            setMargins(margin, 0, margin, ScreenUtils.dpToPx(120f))
            gravity = Gravity.BOTTOM
        }

        decorView.addView(layout, layoutParams)
        layout.setToast(message, false)


    }

    /**
     * Only showToast writes this field, so window toasts are never recorded here.
     */
    private var lastToast: Toast? = null

    // 提供清理方法
    fun clear() {
        // Cancels the last system toast, if there is one, and drops the reference so the Toast is
        // not held after clearing.
        lastToast?.cancel()
        lastToast = null
    }
}
