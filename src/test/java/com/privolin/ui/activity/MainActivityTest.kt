package com.privolin.ui.activity

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.fragment.ErrorFragment
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import app.common.util.ConfigRepository
import app.common.util.EventCenter
import app.common.util.MmkvStore
import app.core.UserSession
import com.privolin.entity.OnlineConfig
import com.privolin.entity.UserInfo
import com.zero.liquor.educate.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import support.idleUntil
import java.time.Duration

/**
 * Saves the user with its online config as the login would, with no unlocks used and no books read
 * (MMKV values and the event observers outlive a test), then opens the main screen.
 */
internal fun launchMain(used: Int = 0, conf: OnlineConfig.() -> Unit = {}): MainActivity {
    MmkvStore.putInt("current", used); MmkvStore.putInt("totalCount", 0)
    MmkvStore.getAllKeys()?.filter { it.startsWith("pre_b_") }?.forEach { MmkvStore.putString(it, "") }
    UserSession.getInstance().saveUserInfo(UserInfo("1001", "漫友", null, "t", OnlineConfig(delay_unlock_vip = "0").apply(conf)))
    EventCenter.observers?.observerList?.clear()
    ConfigRepository::class.java.getDeclaredField("loading").apply { isAccessible = true }.setBoolean(null, false)
    shadowOf(app()).clearNextStartedActivities()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

internal fun app(): Application = RuntimeEnvironment.getApplication()

/** The activity the app started next (null if none), after running the main looper for [ms]. */
internal fun nextStarted(ms: Long = 1000): Intent? {
    var next: Intent? = null
    idleUntil(ms) { next = shadowOf(app()).nextStartedActivity; next != null }
    return next
}

internal fun View.tree(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

/** Taps a bottom tab as the user would and lets the page load. */
internal fun MainActivity.tab(id: Int) {
    findViewById<View>(id).performClick()
    idleUntil(300) { false }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class MainActivityTest {
    @Test
    fun bottomTabsTurnThePagesAndSendPauseThenResume() {
        val main = launchMain()
        val pager = main.findViewById<ViewPager2>(R.id.viewPager)
        val events = mutableListOf<String>()
        EventCenter.addObserver(object : EventCenter.EventObserver {
            override fun onEvent(event: String, data: Any?) { events.add("$event $data") }
        })
        EventCenter.addObserver(object : EventCenter.EventObserver { // leaves from inside its first event
            override fun onEvent(event: String, data: Any?) { EventCenter.removeObserver(this) }
        })
        assertFalse(pager.isUserInputEnabled)
        assertEquals(0, pager.currentItem)
        for ((id, page) in listOf(R.id.tab_category to 1, R.id.tab_book to 2, R.id.tab_my to 3, R.id.tab_home to 0)) {
            val old = pager.currentItem
            events.clear()
            main.tab(id)
            assertEquals(page, pager.currentItem)
            assertEquals(listOf("pause $old", "resume $page"), events)
        }
    }

    /** delay_unlock_vip: after that many seconds while below the unlock limit, -1 at once, 0 never. */
    @Test
    fun delayUnlockVipSchedulesOpensOrSkipsTheUnlockScreen() {
        val unlock = UnlockActivity::class.java.name
        fun startedAfter(ms: Long): String? {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            return shadowOf(app()).nextStartedActivity?.component?.className
        }
        launchMain { delay_unlock_vip = "2" }
        assertNull(startedAfter(1900))
        assertEquals(unlock, startedAfter(200))
        launchMain(used = 6) { delay_unlock_vip = "2" }
        assertNull(startedAfter(3000))
        launchMain { delay_unlock_vip = "0" }
        assertNull(startedAfter(3000))
        launchMain { delay_unlock_vip = "-1" }
        assertEquals(unlock, startedAfter(0))
    }

    /** A page the tabs don't know shows its message, also when the screen is recreated. */
    @Test
    fun unknownPageKeepsItsMessageWhenTheScreenIsRecreated() {
        launchMain()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().supportFragmentManager.beginTransaction().add(android.R.id.content, ErrorFragment("未知：4"), "e").commitNow()
        main.recreate()
        val page = main.get().supportFragmentManager.findFragmentByTag("e")!!
        assertEquals("未知：4", (page.requireView() as TextView).text.toString())
    }
}
