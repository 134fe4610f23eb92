/*
 * Checks the task flow that replaces a video request once a user has reached popup_cpm_num videos.
 * The unlock page shows TaskInterceptDialog instead of the video, a task type opens
 * TaskCpmActivity, and that screen moves through its three steps on each resume. Time spent away
 * is simulated by pausing the screen, moving AppContext's private startTime back by reflection and
 * resuming; TaskManager's lastCheckTime is moved the same way. A completed task adds one to the
 * total count, clears the check time and the saved last package, and closes both the screen and
 * the dialog.
 */
package com.privolin.task

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.util.MmkvStore
import app.common.util.ScreenUtils
import app.core.AppContext
import app.core.UserSession
import app.task.TaskManager
import com.privolin.ads.widgets.AdVideoActivity
import com.privolin.ads.widgets.login
import com.privolin.ads.widgets.started
import com.privolin.ads.widgets.watchVideo
import com.privolin.task.ui.activity.TaskCpmActivity
import com.privolin.task.ui.dialog.TaskInterceptDialog
import com.privolin.ui.activity.UnlockActivity
import com.zero.liquor.educate.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TaskInterceptTest {
    /**
     * Getters, so each use reads the current AppContext JSON. One test changes a field on it and
     * restores it.
     */
    private val json get() = AppContext.instance.getAppJson()
    private val app get() = RuntimeEnvironment.getApplication()

    /** A user who has watched popup_cpm_num (3) videos asks for the next one on the unlock page. */
    private fun requestAfterThreeVideos(conf: com.privolin.entity.OnlineConfig.() -> Unit = {}): TaskInterceptDialog {
        // unlock_vip_conf and popup_cpm_num are set before [conf] runs, so a caller can add
        // close_ad without losing them.
        login { unlock_vip_conf = "unlock_eh"; popup_cpm_num = "3"; conf() }
        // A totalCount of 3 equals popup_cpm_num, which turns the next unlock tap into the dialog.
        // reset clears TaskManager state left by an earlier test.
        MmkvStore.putInt("totalCount", 3)
        TaskManager.reset()
        val unlock = Robolectric.buildActivity(UnlockActivity::class.java).setup().get()
        unlock.findViewById<View>(R.id.btnUnlock).performClick()
        assertNull(shadowOf(app).nextStartedActivity) // the dialog instead of the video
        // The cast fails the test if the latest dialog is of any other type.
        return ShadowDialog.getLatestDialog() as TaskInterceptDialog
    }

    /**
     * Writes a private field by reflection. It takes a Long, which fits startTime and
     * lastCheckTime.
     */
    private fun setField(target: Any, name: String, value: Long) =
        target.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(target, value)

    /**
     * Simulates [ms] spent outside the screen by moving startTime back by [ms] between pause and
     * resume. With ms = 0 it only makes the screen go through a pause and a resume.
     */
    private fun pausedFor(cpm: ActivityController<TaskCpmActivity>, ms: Long) {
        cpm.pause()
        val startTime = AppContext::class.java.getDeclaredField("startTime").apply { isAccessible = true }
        setField(AppContext.instance, "startTime", startTime.getLong(AppContext.instance) - ms)
        cpm.resume()
    }

    /** The three status views ("*" when selected) and the hand's top margin in dp. */
    private fun steps(a: Activity): String {
        // Maps each status view to its text with "*" appended when it is selected, joined by
        // commas.
        val s = listOf(R.id.status1, R.id.status2, R.id.status3).map { a.findViewById<TextView>(it) }
            .joinToString(",") { it.text.toString() + if (it.isSelected) "*" else "" }
        val top = (a.findViewById<View>(R.id.handel).layoutParams as ViewGroup.MarginLayoutParams).topMargin
        // Finds which of 66, 119, 180 or 0 dp converts to the hand's top margin, and first throws
        // if none matches. For example, "已完成*,去完成,去完成 119.0" means step one is marked and the hand
        // sits at 119 dp.
        return "$s ${listOf(66f, 119f, 180f, 0f).first { ScreenUtils.dpToPx(it) == top }}"
    }

    @Test
    fun anInterceptedVideoRequestEndsInACompletedTask() {
        val dialog = requestAfterThreeVideos()
        assertTrue(dialog.isShowing)
        assertEquals(json.taskTitle, dialog.findViewById<TextView>(R.id.taskTitle)!!.text.toString())
        assertEquals(json.taskStep4, dialog.findViewById<TextView>(R.id.taskStep4)!!.text.toString())
        assertEquals(json.taskType1, dialog.findViewById<TextView>(R.id.taskType1)!!.text.toString())
        dialog.findViewById<View>(R.id.taskType1)!!.performClick()
        // The type extra is compared with a literal label. A later test shows that a one-character
        // label gives an empty type instead.
        val intent = started(TaskCpmActivity::class.java)
        assertEquals("应用试玩", intent.getStringExtra("type"))
        val cpm = Robolectric.buildActivity(TaskCpmActivity::class.java, intent).setup()
        // the first resume plays a video, with its own tip, not counted as a video of the total
        // the user taps the ad's download on the ad screen, closes it and installs its app
        val ad = watchVideo { it.findViewById<View>(android.R.id.text1).performClick() }.second
        assertEquals("看完视频后点击下载，完成应用试玩任务", ad.window.decorView.findViewById<TextView>(R.id.windowToast).text.toString())
        // The total is still 3, so the video played by the task screen is not added to it.
        assertEquals(3, UserSession.getInstance().getTotalCount())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.privolin.demo"; applicationInfo = ApplicationInfo().apply { packageName = "com.privolin.demo" }
        })
        // Two seconds away does not complete the task, but the first two steps show as done and
        // the hand sits at 180 dp.
        pausedFor(cpm, 2_000) // back too soon: installed and opened
        assertEquals("已完成*,已完成*,去完成 180.0", steps(cpm.get()))
        // A further 16 s away completes the task on this resume.
        pausedFor(cpm, 16_000) // 16 s in the app
        assertEquals(String.format(json.taskSuccess!!, "应用试玩"), ShadowToast.getTextOfLatestToast())
        // The completed task moves the total from 3 to 4.
        assertEquals(4, UserSession.getInstance().getTotalCount())
        assertTrue(cpm.get().isFinishing)
        assertFalse(dialog.isShowing)
        // Completion resets TaskManager's check time to 0 and the stored lastPackage to an empty
        // string.
        assertEquals(0L, TaskManager.getLastCheckTime())
        assertEquals("", MmkvStore.getString("lastPackage"))
    }

    @Test
    fun theStateFollowsVideoClickAndWaitingTime() {
        login()
        TaskManager.reset()
        TaskManager.refresh()
        // Opened directly with the type extra, not through the dialog.
        val cpm = Robolectric.buildActivity(TaskCpmActivity::class.java, Intent().putExtra("type", "应用试玩")).setup()
        started(AdVideoActivity::class.java) // the first resume's video, left unwatched
        // A zero-length pause only runs the resume check: no step is done and the hand is at 66
        // dp.
        pausedFor(cpm, 0)
        assertEquals("去完成,去完成,去完成 66.0", steps(cpm.get()))
        // 0: a status tap asks for the video again
        cpm.get().findViewById<View>(R.id.status3).performClick()
        // 1: the video watched; its ad tapped gives no step until 10 s have passed since the tap
        watchVideo { it.findViewById<View>(android.R.id.text1).performClick() }
        // Right after the ad tap, the first step shows done but the 10 s wait has not passed, so
        // the task stays open with the hand at 119 dp.
        pausedFor(cpm, 0)
        assertEquals("已完成*,去完成,去完成 119.0", steps(cpm.get()))
        // Putting lastCheckTime 11 s in the past gets beyond the 10 s wait, so the next resume
        // completes the task and the total goes from 0 to 1.
        setField(TaskManager, "lastCheckTime", System.currentTimeMillis() - 11_000)
        pausedFor(cpm, 0)
        assertTrue(cpm.get().isFinishing)
        assertEquals(1, UserSession.getInstance().getTotalCount())
    }

    @Test
    fun aTaskLabelShorterThanItsSuffixStillOpensTheTaskScreen() {
        val dialog = requestAfterThreeVideos()
        val label = json.taskType1
        // The one-character label is set on the shared JSON and restored in finally, so later
        // tests see the real label even if the click throws.
        json.taskType1 = "试"
        try {
            dialog.findViewById<View>(R.id.taskType1)!!.performClick()
        } finally {
            json.taskType1 = label
        }
        assertEquals("", started(TaskCpmActivity::class.java).getStringExtra("type"))
    }

    @Test
    fun withAdsOffTheTaskCompletesAtOnce_closeJustDismisses() {
        var dialog = requestAfterThreeVideos { close_ad = "1" }
        // Closing only dismisses the dialog; the total stays at 3.
        dialog.findViewById<View>(R.id.taskClose)!!.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(3, UserSession.getInstance().getTotalCount())
        // A second request builds a new dialog because the first was dismissed.
        dialog = requestAfterThreeVideos { close_ad = "1" }
        dialog.findViewById<View>(R.id.taskType2)!!.performClick()
        // With ads off, the chosen type starts no screen, shows the success toast and moves the
        // total from 3 to 4.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(String.format(json.taskSuccess!!, json.taskType2), ShadowToast.getTextOfLatestToast())
        assertEquals(4, UserSession.getInstance().getTotalCount())
        assertFalse(dialog.isShowing)
    }
}
