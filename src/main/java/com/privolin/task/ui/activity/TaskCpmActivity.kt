/*
 * Runs a three-step task screen in which a rewarded video ad is shown first and progress is then
 * judged from TaskManager data, foreground seconds and the rewarded flag. Tapping any step label
 * calls resolveState(true), which works out the current step, reports a complete_cpm event and may
 * act: request an ad, delete the cache file or launch the stored package. The first onResume only
 * requests the ad. Later resumes re-check the state without acting, though events are still
 * reported. updateViews draws the labels and moves the handle image, and finishes the task once
 * the state reaches 3.
 */
package com.privolin.task.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.anythink.core.api.ATAdInfo
import com.privolin.ui.widgets.HandelImage
import com.privolin.ui.widgets.ToolsBar
import com.zero.liquor.educate.R
import app.ads.AdManager
import app.ads.callback.AdCallback
import app.ads.callback.Outcome
import app.common.util.CommonUtils
import app.common.util.DeviceInfo
import app.common.util.EventCenter
import app.common.util.MmkvStore
import app.common.util.ScreenUtils
import app.common.util.StringUtils
import app.common.util.ToastUtils
import app.core.AppContext
import app.core.UserSession
import app.net.UserRepository
import app.task.TaskManager
import ui.base.BaseActivity
import app.common.util.CommonUtils.parseHtml

class TaskCpmActivity: BaseActivity(), View.OnClickListener {

    /**
     * Read from the intent and passed as a format argument into titles and toasts. It may be null.
     */
    private var type: String? = null
    /**
     * Set on the first valid ad outcome. While it is set and no later check matches, resolveState
     * returns 1.
     */
    private var rewarded: Boolean = false
    /**
     * Makes the first onResume request an ad, while every later resume re-evaluates the state
     * instead.
     */
    private var adRequested: Boolean = false
    /**
     * Foreground seconds needed, together with a package and a check time, for a direct state 3.
     */
    private var minCount = 15
    /**
     * Time since the last check after which state 3 is reached even without a package.
     */
    private var waitMillis: Long = 10_000L

    override fun getLayoutId(): Int {
        return R.layout.activity_cpm
    }

    override fun initData(savedInstanceState: Bundle?) {
        resetStatusBar()
        type = intent.getStringExtra("type")
        val appJson = AppContext.instance.getAppJson()
        val toolsBar = findViewById<com.privolin.ui.widgets.ToolsBar>(R.id.toolsBar)
        toolsBar.setOnToolsBarListener(object : com.privolin.ui.widgets.ToolsBar.BackListener {
            override fun onBack() {
                this@TaskCpmActivity.finish()
            }
        })

        toolsBar.setTitle(String.format(appJson.cpmTitle ?: "", type));
        // The subtitle template receives 3 and then type, in that order, as its format arguments.
        findViewById<TextView>(R.id.subTitle).text = String.format(
            appJson.cpmSubtitle ?: "",
            3,
            type
        )
        findViewById<TextView>(R.id.tips).text = appJson.cpmTips
        findViewById<TextView>(R.id.step1).text = appJson.cpmStep1
        findViewById<TextView>(R.id.step2).text = appJson.cpmStep2
        findViewById<TextView>(R.id.step3).text = appJson.cpmStep3
        // The status template receives 3 and its result is parsed as HTML.
        findViewById<TextView>(R.id.status).text = String.format(appJson.cpmStatus ?: "", 3).parseHtml()
        val status1 = findViewById<TextView>(R.id.status1)
        val status2 = findViewById<TextView>(R.id.status2)
        val status3 = findViewById<TextView>(R.id.status3)

        status1.setOnClickListener(this)
        status2.setOnClickListener(this)
        status3.setOnClickListener(this)

        // All three labels start as not done, because the state is only evaluated on a click or a
        // later resume.
        status1.text = "去完成"
        status2.text = "去完成"
        status3.text = "去完成"
    }

    fun requestAd() {
        AdManager.startVideoActivity(context, object : AdCallback() {
            override fun onOutcome(outcome: Outcome) {
                ToastUtils.clear()
                // A second valid outcome, or any invalid one, shows the configured error toast.
                if (!rewarded && outcome.isValid) {
                    rewarded = true
                } else {
                    ToastUtils.showToast(AppContext.instance.getConfig().superConfig1?.error)
                }
            }

            // Shows the task tip as a window toast over the ad's activity when the ad is clicked.
            override fun onAdClicked(adInfo: ATAdInfo?, activity: Activity?) {
                ToastUtils.showWindowToast(activity, String.format(AppContext.instance.getConfig().tips?.task ?: "", type));
            }
        },true)
    }

    // Works out how many of the three steps are done (0..3).
    fun resolveState(isTrigger: Boolean): Int {
        val lastPackage = TaskManager.resolvePackage()
        val lastCheckTime = TaskManager.getLastCheckTime()
        val elapsed = System.currentTimeMillis() - lastCheckTime
        val foregroundSeconds = AppContext.instance.foregroundSeconds
        val cacheFile = TaskManager.findCacheFile()
        // The checks run in order and the first match wins. For example, with a package,
        // lastCheckTime > 0 and foregroundSeconds 20, the result is 3 and events 5 and 6 are
        // reported. With 5 seconds, event 5 is reported and the check below returns 2.
        if (StringUtils.isNotEmpty(lastPackage) && foregroundSeconds >= minCount && lastCheckTime > 0) {
            UserRepository.reportEvent("complete_cpm", 0.0, 5, null)
            UserRepository.reportEvent("complete_cpm", 0.0, 6, null)
            return 3
        }
        if (StringUtils.isNotEmpty(lastPackage) && foregroundSeconds > 0) {
            UserRepository.reportEvent("complete_cpm", 0.0, 5, null)
        }
        // A package and a check time without enough foreground time give state 2, and a tap
        // relaunches that package.
        if (StringUtils.isNotEmpty(lastPackage) && lastCheckTime > 0L) {
            if (isTrigger) {
                DeviceInfo.launchApp(lastPackage)
            }
            UserRepository.reportEvent("complete_cpm", 0.0, 4, null)
            return 2
        }
        // With no package-based progress, an existing cache file means step 1, and a tap deletes
        // it.
        if (cacheFile?.exists() == true) {
            if (isTrigger) {
                DeviceInfo.deleteFile(cacheFile)
            }
            UserRepository.reportEvent("complete_cpm", 0.0, 4, null)
            return 1
        }
        // Without a package, a check time at least 10,000 ms old also counts as done. For example,
        // elapsed 12,000 gives 3.
        if (lastCheckTime > 0L && elapsed >= waitMillis) {
            UserRepository.reportEvent("complete_cpm", 0.0, 6, null)
            return 3
        }
        if (rewarded) {
            if (isTrigger) {
                requestAd()
                UserRepository.reportEvent("complete_cpm", 0.0, 2, null)
            }
            return 1
        }
        // Nothing is done yet, so a tap requests an ad and reports event 2. Without a tap, nothing
        // is reported.
        if (isTrigger) {
            requestAd()
            UserRepository.reportEvent("complete_cpm", 0.0, 2, null)
        }
        return 0
    }

    /**
     * All three labels share this handler, and the clicked view is not inspected.
     */
    override fun onClick(v: View?) {
        val state = resolveState(true);
        updateViews(state)
    }

    override fun onResume() {
        super.onResume()
        if (!adRequested) {
            adRequested = true
            requestAd()
        } else {
            // Runs on returns from the ad or the launched app, with isTrigger false so that no ad,
            // launch or delete happens.
            val state = resolveState(false)
            updateViews(state)
        }
    }

    fun finishTask() {
        val appJson = AppContext.instance.getAppJson();
        // Throws if taskSuccess is null.
        ToastUtils.showToast(String.format(appJson.taskSuccess!!, type));
        // Clears the stored package, bumps the user's total count and resets TaskManager before
        // closing. Listeners of "task" are notified after finish is called.
        MmkvStore.putString("lastPackage", "")
        UserSession.getInstance().incrementTotalCount()
        TaskManager.reset()
        finish();
        EventCenter.update("task")
    }


    fun updateViews(state: Int) {
        val status1 = findViewById<TextView>(R.id.status1)
        val status2 = findViewById<TextView>(R.id.status2)
        val status3 = findViewById<TextView>(R.id.status3)
        val handel = findViewById<HandelImage>(R.id.handel)
        // Step n shows as done when state is at least n. For example, state 2 marks steps 1 and 2
        // as done and leaves step 3 to do.
        status1.text = if (state == 1 || state == 2 || state == 3) "已完成" else "去完成"
        status2.text = if (state == 1) "去完成" else if (state == 2 || state == 3) "已完成" else "去完成"
        status3.text = if (state == 1 || state == 2) "去完成" else if (state == 3) "已完成" else "去完成"
        // The selection follows the same rule: status2 is selected for 2 or 3, and status3 only
        // for 3.
        status1.isSelected = state == 1 || state == 2 || state == 3
        status2.isSelected = state != 1 && (state == 2 || state == 3)
        status3.isSelected = state != 1 && state != 2 && state == 3
        // Handle top margin per state: 0 gives 66, 1 gives 119, 2 gives 180, 3 gives 0, all converted
        // to px.
        val topMargin = ScreenUtils.dpToPx(if (state == 1) 119f else if (state == 2) 180f else if (state == 3) 0f else 66f)
        val constraintLayout = findViewById<ConstraintLayout>(R.id.content)
        handel.setTopMargin(topMargin, constraintLayout)
        // Reaching 3 here ends the activity, so any call that resolves to 3, including one from
        // onResume, finishes the task.
        if (state >= 3) {
            finishTask()
        }
    }

}
