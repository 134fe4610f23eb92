/*
 * Tests that UnlockActivity chooses its page from the unlock_vip_conf value saved at login, and
 * that each page takes the user through two rewarded videos before it closes. Each test logs in
 * with a config through login, builds the activity and taps the page's button. watchVideo then
 * plays the ad and returns a pair whose second item is the ad's activity, and the tip is read from
 * that activity. After the second video, assertClosedWith checks the count, the success toast and
 * that the activity is finishing.
 */
package com.privolin.ui.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.common.util.MmkvStore
import app.core.AppContext
import app.core.UserSession
import app.fragment.UnlockEhFragment
import app.fragment.UnlockJmFragment
import app.fragment.UnlockWaFragment
import app.fragment.UserVipFragment
import app.fragment.VipPriceFragment
import app.fragment.VipUnlockFragment
import com.privolin.ads.widgets.login
import com.privolin.ads.widgets.watchVideo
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
import org.robolectric.shadows.ShadowToast
import support.idleUntil
import java.time.Duration

/** Each unlock page, chosen by unlock_vip_conf, through two valid videos of a limit of 2. */
@RunWith(RobolectricTestRunner::class)
class UnlockActivityTest {
    /**
     * This is a getter, so each read returns the config saved by the latest login, not one
     * captured when the test instance was built.
     */
    private val config get() = AppContext.instance.getConfig()
    /**
     * The config must carry tips, or the !! throws before any assertion runs.
     */
    private val tips get() = config.tips!!

    /**
     * unlock_vip_num "2" sets the limit of two that assertClosedWith expects. Each call logs in
     * again, so a second open in the same test replaces the config the first one saved.
     */
    private fun open(style: String, autoPlay: String = "0"): UnlockActivity {
        login { unlock_vip_conf = style; unlock_vip_num = "2"; auto_play_video = autoPlay }
        return Robolectric.buildActivity(UnlockActivity::class.java).setup().get()
    }

    /**
     * This is the fragment currently in R.id.frameLayout, or null when none has been added.
     */
    private fun page(a: UnlockActivity) = a.supportFragmentManager.findFragmentById(R.id.frameLayout)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE views both read as false.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Taps [id], watches the video it starts and returns the play-start tip shown over the ad's screen. */
    private fun unlock(a: Activity, id: Int) = unlock(a.findViewById<View>(id)!!)
    /**
     * The click must start the video before watchVideo runs, or there is no ad screen to read the
     * tip from.
     */
    private fun unlock(button: View): String {
        button.performClick()
        return tip(watchVideo().second)
    }
    private fun tip(ad: Activity) =
        ad.window.decorView.findViewById<View>(R.id.windowToast).findViewById<TextView>(R.id.toastWindow).text.toString()

    /**
     * When success is null, the check passes only if no toast was shown at all.
     */
    private fun assertClosedWith(a: Activity, success: String?) {
        assertEquals(2, UserSession.getInstance().getCurrentCount())
        assertEquals(success, ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
    }

    @Test
    fun vipPrice() {
        val a = open("vip_price")
        val c = config.superConfig2!!
        assertTrue(page(a) is VipPriceFragment)
        assertTrue(a.shown(R.id.status1)); assertFalse(a.shown(R.id.status2))
        assertEquals(c.tips1, a.text(R.id.tv_tips))
        assertEquals(String.format(c.tips2!!, 38), a.text(R.id.btn_tv2))
        assertEquals(tips.vip, unlock(a, R.id.btn))
        assertTrue(a.shown(R.id.status2)); assertFalse(a.shown(R.id.status1))
        // After one of the two videos, the button text is formatted with 1, the number of videos
        // left (2 - 1).
        assertEquals(String.format(c.unlock!!, 1), a.text(R.id.btn2_tv))
        unlock(a, R.id.btn2)
        assertClosedWith(a, c.success)
    }

    @Test
    fun vipUnlock() {
        val a = open("vip_unlock")
        val c = config.superConfig3!!
        assertTrue(page(a) is VipUnlockFragment)
        // This is the fixed text shown before any video; after the first video it changes to the
        // config's first tip.
        assertEquals("观看1段视频，即可开启会员领取", a.text(R.id.tips))
        assertEquals(c.btn1, a.text(R.id.btn_tv))
        assertEquals(tips.vip, unlock(a, R.id.btnUnlock))
        assertEquals(c.tips!![0], a.text(R.id.tips))
        assertEquals(String.format(c.btn2!!, 1), a.text(R.id.btn_tv))
        unlock(a, R.id.btnUnlock)
        assertClosedWith(a, c.success)
    }

    @Test
    fun unlockWaForStyles2And4() {
        // The plain unlock_wa style picks the same fragment; only unlock_wa2 is checked in detail.
        assertTrue(page(open("unlock_wa")) is UnlockWaFragment)
        val a = open("unlock_wa2")
        val c = config.superConfigWa!!
        assertTrue(page(a) is UnlockWaFragment)
        assertEquals(c.waTitle, a.text(R.id.title))
        assertFalse(a.shown(R.id.unlockDef2))
        idleUntil { a.findViewById<View>(R.id.online4).findViewById<TextView>(R.id.btnItemUnlock).text.isNotEmpty() }
        assertTrue(a.shown(R.id.unlockDef2))
        val line3 = a.findViewById<View>(R.id.online3)
        assertEquals("线路3", line3.findViewById<TextView>(R.id.itemTitle).text.toString())
        assertEquals(tips.vipWa, unlock(line3.findViewById<View>(R.id.itemRoot)!!))
        assertEquals(3, MmkvStore.getInt("online", 1))
        assertTrue(a.shown(R.id.unlocked))
        assertEquals("线路3", a.text(R.id.onlineUnlockTitle))
        assertEquals("再看1次视频即可解锁", a.text(R.id.unlockTips))
        unlock(a, R.id.btnUnlock)
        assertClosedWith(a, c.success)
    }

    @Test
    fun unlockWaClosedBeforeItsLinesShowStaysClosed() {
        login { unlock_vip_conf = "unlock_wa2"; unlock_vip_num = "2" }
        // The activity is torn down right after setup, before the lines' delayed work has run.
        Robolectric.buildActivity(UnlockActivity::class.java).setup().pause().stop().destroy()
        // The test passes as long as nothing throws while that delayed work runs against the
        // destroyed page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // the lines' delays pass on the closed page
    }

    @Test
    fun unlockJmNeedsTheAgreementFirst() {
        val a = open("unlock_jm")
        val c = config.superConfigJm!!
        assertTrue(page(a) is UnlockJmFragment)
        assertEquals(c.title, a.text(R.id.title))
        assertEquals(c.btn1, a.text(R.id.btnUnlock))
        // Before the agreement is tapped, the button only shows a toast and starts no ad, as the
        // next two checks confirm.
        a.findViewById<View>(R.id.btnUnlock).performClick()
        assertEquals(c.unlockTips, ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        a.findViewById<View>(R.id.btnAgreement).performClick()
        assertEquals(tips.vipJM, unlock(a, R.id.btnUnlock))
        assertEquals(String.format(c.subTitle!!, 1), a.text(R.id.title))
        assertEquals("领取中 1/2", a.text(R.id.btnUnlock))
        // INVISIBLE keeps the layout's space, unlike GONE.
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.tipsLayout).visibility)
        unlock(a, R.id.btnUnlock)
        assertClosedWith(a, c.success)
    }

    @Test
    fun unlockEh() {
        val a = open("unlock_eh")
        val c = config.superConfigEh!!
        assertTrue(page(a) is UnlockEhFragment)
        assertEquals(c.btn1, a.text(R.id.btnUnlock))
        // The unlock panel stays hidden until the cover is tapped.
        assertFalse(a.shown(R.id.unlock))
        a.findViewById<View>(R.id.cover).performClick()
        assertTrue(a.shown(R.id.unlock)); assertEquals(c.title, a.text(R.id.title))
        assertEquals(tips.vipEh, unlock(a, R.id.btnUnlock))
        assertEquals(String.format(c.subTitle!!, 1), a.text(R.id.title))
        unlock(a, R.id.btnUnlock)
        assertClosedWith(a, c.success)
    }

    @Test
    fun userVipForOtherOrNoStyle_autoPlaysAndIgnoresBack() {
        // An unknown style falls back to UserVipFragment, and so does an empty one below.
        assertTrue(page(open("no_such_style")) is UserVipFragment)
        val a = open("", autoPlay = "3")
        val c = config.superConfig1!!
        assertTrue(page(a) is UserVipFragment)
        // With no video watched yet, the text is formatted with 2 remaining.
        assertEquals(String.format(c.unlock!!, 2), a.text(R.id.txtStep4))
        assertTrue(a.shown(R.id.step1)); assertFalse(a.shown(R.id.step2))
        a.onBackPressed()
        // Back is ignored, so the page stays open while the auto-play is pending.
        assertFalse(a.isFinishing)
        // no tap: the video starts by itself after auto_play_video seconds while the count is 0
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // watchVideo runs with no tap here, so the ad it plays is the one auto-play started after
        // 3 s.
        assertEquals(tips.vip, tip(watchVideo().second))
        assertEquals(String.format(c.unlock!!, 1), a.text(R.id.txtStep4))
        assertFalse(a.shown(R.id.step1)); assertTrue(a.shown(R.id.step2))
        unlock(a, R.id.step2)
        assertClosedWith(a, c.success)
    }
}
