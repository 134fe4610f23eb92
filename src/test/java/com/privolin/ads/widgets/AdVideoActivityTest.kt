/*
 * Drives the rewarded-video flow from start to finish under Robolectric. The shared helpers log a
 * user in with zeroed counters, take the next started activity off the application's queue, and
 * open and close the video and ad screens in the order the app starts them. Each test calls
 * AdManager.startVideoActivity with a callback that records every Outcome and the activity passed
 * to onAdClicked. It then checks those records and the UserSession counters. The helpers are
 * internal so the task and book tests reuse the same login and watching steps.
 */
package com.privolin.ads.widgets

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.ads.AdManager
import app.ads.callback.AdCallback
import app.ads.callback.Outcome
import app.common.util.MmkvStore
import app.core.AppContext
import app.core.UserSession
import com.anythink.core.api.ATAdInfo
import com.privolin.entity.OnlineConfig
import com.privolin.entity.UserInfo
import com.privolin.ui.activity.MainActivity
import com.qq.e.ads.ADActivity
import com.zero.liquor.educate.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.idleUntil

/** Saves the user with [conf] as the login would, with the counts a new user has (MMKV values outlive a test). */
internal fun login(conf: OnlineConfig.() -> Unit = {}) {
    // The counters are zeroed first because MMKV keeps its values across tests in the same JVM.
    // Without this, a count left by an earlier test would shift the totals asserted later.
    MmkvStore.putInt("current", 0); MmkvStore.putInt("totalCount", 0); MmkvStore.putInt("video", 0)
    MmkvStore.putString("lastPackage", ""); MmkvStore.putBoolean("strong", false)
    // The config defaults auto_play_video and close_ad to "0". [conf] runs after that, so a test
    // can set close_ad to "1" to turn ads off.
    UserSession.getInstance().saveUserInfo(UserInfo("1001", "u", null, "t",
        OnlineConfig(auto_play_video = "0", close_ad = "0").apply(conf)))
}

/** The next activity the app started, as an intent that Robolectric can build; asserts its class. */
internal fun started(cls: Class<out Activity>): Intent {
    val app = RuntimeEnvironment.getApplication()
    var next: Intent? = null
    // Polls nextStartedActivity through idleUntil, which must return true for the assertion to
    // pass. nextStartedActivity removes the intent it returns, so each call to started consumes
    // one start.
    assertTrue("nothing started", idleUntil { next = shadowOf(app).nextStartedActivity; next != null })
    // Compares by the class name of the intent's component. An intent without a component fails on
    // the !! before the comparison.
    assertEquals(cls.name, next!!.component!!.className)
    return next!!
}

/** Opens the video screen the app asked for and the stand-in ad's screen, which plays as it opens; [onScreen] acts there before the user closes it. */
internal fun watchVideo(onScreen: (ADActivity) -> Unit = {}): Pair<AdVideoActivity, ADActivity> {
    // The video screen must be taken off the queue before the ad screen, because started pops
    // intents in the order they were started.
    val video = Robolectric.buildActivity(AdVideoActivity::class.java, started(AdVideoActivity::class.java)).setup().get()
    val ad = Robolectric.buildActivity(ADActivity::class.java, started(ADActivity::class.java)).setup().get()
    onScreen(ad)
    // Clicking close on the ad screen ends the watch. The tests check the outcomes and counters
    // after this click.
    ad.findViewById<android.view.View>(android.R.id.closeButton).performClick()
    return video to ad
}

@RunWith(RobolectricTestRunner::class)
class AdVideoActivityTest {
    /**
     * Holds every Outcome the callback receives, in order. Tests assert the whole list, so an
     * extra or repeated outcome fails them.
     */
    private val outcomes = mutableListOf<Outcome>()
    /**
     * Set to the activity passed to onAdClicked; the first test expects it to be the ad's own
     * screen.
     */
    private var startedOver: Activity? = null
    private val callback = object : AdCallback() {
        override fun onOutcome(outcome: Outcome) { outcomes.add(outcome) }
        override fun onAdClicked(ad: ATAdInfo?, activity: Activity?) { startedOver = activity }
    }
    /**
     * Every test begins here. The intent this starts is the one started(AdVideoActivity) later
     * takes off the queue.
     */
    private fun request() = AdManager.startVideoActivity(RuntimeEnvironment.getApplication(), callback)

    @Test
    fun aPlayedVideoCountsAndGivesAValidOutcome() {
        login()
        request()
        val (video, ad) = watchVideo()
        assertTrue(video.isFinishing)
        // One watched video gives exactly one Outcome(true, true, null). The ads-off test instead
        // expects Outcome(false, false, null) after cancel.
        assertEquals(listOf(Outcome(true, true, null)), outcomes)
        // Both counters go from the 0 set by login to 1 after one watched video.
        assertEquals(1, UserSession.getInstance().getVideoCount())
        assertEquals(1, UserSession.getInstance().getTotalCount())
        assertEquals(ad, startedOver) // the caller's play-start tip goes over the ad's screen
    }

    @Test
    fun withAdsOffItSaysSoAndClosingGivesAnInvalidOutcome() {
        login { close_ad = "1" }
        request()
        val video = Robolectric.buildActivity(AdVideoActivity::class.java, started(AdVideoActivity::class.java)).setup().get()
        assertEquals(AppContext.instance.getAppJson().adSupport, video.findViewById<TextView>(R.id.message).text.toString())
        // With close_ad = "1" the screen shows the adSupport text and starts no ad screen. No
        // outcome is reported until the user cancels.
        assertNull(shadowOf(video).nextStartedActivity)
        assertTrue(outcomes.isEmpty())
        video.findViewById<TextView>(R.id.btnCancel).performClick()
        assertEquals(listOf(Outcome(false, false, null)), outcomes)
        assertEquals(0, UserSession.getInstance().getVideoCount())
    }

    @Test
    fun anAdThatNeverStartsShowsTheTimeoutAfter15s() {
        login()
        AdManager.preloadRewardVideo(Robolectric.buildActivity(MainActivity::class.java).get()) // as the splash does
        // Runs the looper for 500 ms with a condition that never holds, only to give the preload
        // time before the request.
        idleUntil(500) { false }
        request()
        val video = Robolectric.buildActivity(AdVideoActivity::class.java, started(AdVideoActivity::class.java)).setup().get()
        started(ADActivity::class.java) // the preloaded ad is shown at once, but its screen never opens
        val message = video.findViewById<TextView>(R.id.message)
        assertEquals(AppContext.instance.getAppJson().adLoading, message.text.toString())
        // Moving the main looper clock ahead by 15 s fires the timeout message. The activity stays
        // open rather than finishing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15))
        assertEquals("time out", message.text.toString())
        assertFalse(video.isFinishing)
    }
}
