/*
 * Shows a centered task dialog whose title, description, four steps and two task choices come from
 * the app's AppJson config, and lets the user pick one choice or close. Picking a choice goes
 * through submitTask: when ads are off or the user is premium it finishes at once with a toast and
 * a store reload; otherwise it reports an event and may open TaskCpmActivity. The dialog registers
 * itself with EventCenter in initViews and closes when a "task" event arrives.
 */
package com.privolin.task.ui.dialog

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ads.AdManager
import app.common.util.EventCenter
import app.common.util.ScreenUtils
import app.common.util.StringUtils
import app.common.util.ToastUtils
import app.core.AppContext
import app.core.AppStore
import app.net.UserRepository
import app.task.TaskManager
import app.ui.cartoon.RoundOutlineProvider
import com.privolin.base.BaseDialog
import com.privolin.entity.AppJson
import com.privolin.task.ui.activity.TaskCpmActivity
import com.privolin.ui.widgets.StyleImageView
import com.zero.liquor.educate.R

class TaskInterceptDialog(context: Context) : BaseDialog(context), View.OnClickListener,
    EventCenter.EventObserver {

    override fun getLayoutResId(): Int {
        return R.layout.dialog_task_intercept
    }

    /**
     * Only the "task" event closes the dialog; every other event is ignored.
     */
    override fun onEvent(event: String, value: Any?) {
        if (StringUtils.equalsSafe("task", event)) {
            dismiss()
        }
    }

    override fun initViews() {
        EventCenter.addObserver(this)
        applyLayoutParams(Gravity.CENTER, ScreenUtils.dpToPx(44f))
        val appJson: AppJson? = AppContext.instance.getAppJson()
        // If the config is null, each text below is set to null, which a TextView shows as empty.
        findViewById<TextView>(R.id.taskTitle)?.text = appJson?.taskTitle
        findViewById<TextView>(R.id.taskDescribe)?.text = appJson?.taskDescribe
        findViewById<TextView>(R.id.taskStep1)?.text = appJson?.taskStep1
        findViewById<TextView>(R.id.taskStep2)?.text = appJson?.taskStep2
        findViewById<TextView>(R.id.taskStep3)?.text = appJson?.taskStep3
        findViewById<TextView>(R.id.taskStep4)?.text = appJson?.taskStep4
        val taskType1 = findViewById<TextView>(R.id.taskType1)
        val taskType2 = findViewById<TextView>(R.id.taskType2)
        taskType1?.text = appJson?.taskType1
        taskType2?.text = appJson?.taskType2
        taskType1?.setOnClickListener(this)
        taskType2?.setOnClickListener(this)
        findViewById<ImageView>(R.id.taskClose)?.setOnClickListener(this)
        findViewById<StyleImageView>(R.id.taskHeader)?.setOutlineProvider(
            RoundOutlineProvider(
                ScreenUtils.dpToPx(23f)
            )
        )
    }

    private fun submitTask(type: String) {
        // 检查是否应该显示广告
        if (!AdManager.isAdEnabled() || AppContext.instance.isPremium) {
            // 不显示广告时直接完成任务
            val task = String.format(AppContext.instance.getAppJson().taskSuccess!!, type)
            ToastUtils.showToast(task)
            AppStore.getInstance().reload()
            dismiss()
            return
        }

        // 显示广告
        UserRepository.reportEvent("complete_cpm")
        // When the cpm task mode is 2, only the event is reported and the dialog stays open.
        if (TaskManager.getCpmTask().mode != 2) {
            val intent = Intent(context, TaskCpmActivity::class.java)
            // Drops the last two characters of the label before passing it on; a shorter label
            // passes on empty.
            intent.putExtra("type", type.dropLast(2))
            context.startActivity(intent)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.taskType1 -> {
                // A missing label is passed as an empty string rather than null.
                submitTask(AppContext.instance.getAppJson().taskType1 ?: "")
            }
            R.id.taskType2 -> {
                submitTask(AppContext.instance.getAppJson().taskType2 ?: "")
            }
            R.id.taskClose -> {
                dismiss()
            }
        }
    }

    override fun show() {
        super.show()
        // The same "complete_cpm" event is reported on every show and again on each ad-path
        // submit.
        UserRepository.reportEvent("complete_cpm")
        TaskManager.refresh()
    }

}
