/*
 * Runs two app rules under Robolectric. The first is which ad source types AdManager blocks when a
 * forced video is asked for, by stored video count, the "strong" flag and membership. The second
 * is how ToastUtils shows system toasts and window toasts. The first test edits the app's strong
 * config object in place and restores its enable and channel fields in finally, so the change ends
 * with the test. blockedAfter writes the store keys just before each call, so each assertion sees
 * only the state it sets.
 */
package app.ads

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.common.util.DeviceInfo
import app.common.util.MmkvStore
import app.common.util.ToastUtils
import app.core.AppContext
import app.ui.cartoon.ToastView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.privolin.ads.widgets.login
import com.zero.liquor.educate.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdRulesTest {
    /**
     * Builds an ATAdInfo that reports [type] as its ad source type, the only value these checks
     * vary.
     */
    private fun ad(type: Int) = object : ATAdInfo("p", "RewardedVideo") { override fun getAdSourceAdType() = type }

    /** The source types blocked when a video is asked for after [videos] videos. */
    private fun blockedAfter(videos: Int, strongNow: Boolean = false): List<Int> {
        MmkvStore.putInt("video", videos)
        MmkvStore.putBoolean("strong", strongNow)
        // The call is made with a null second argument; only the blocked set it leaves behind is
        // read.
        AdManager.startVideoActivity(RuntimeEnvironment.getApplication(), null)
        // toList copies the set, so a later call cannot change a result already taken.
        return AdManager.blockedSourceTypes.toList()
    }

    @Test
    fun forcedAdsFilterShortAdsBelow2VideosAndLongAdsBelow5() {
        // Sets the unlock limit to 2, the count that the later "current" value reaches to make the
        // user a member.
        login { unlock_vip_num = "2" }
        val strong = AppContext.instance.getStrong()
        val saved = strong.copy()
        try {
            assertEquals(listOf<Int>(), blockedAfter(0)) // forced ads off in the app data
            strong.enable = true
            // Puts this device's site id in the channel list as well as setting enable, so both
            // hold for this run.
            strong.channel = mutableListOf(DeviceInfo.getSiteId())
            AdManager.initSdk(RuntimeEnvironment.getApplication())
            // initSdk registers AdManager itself as ATSDK's ad filter; assertSame checks that by
            // identity.
            assertSame(AdManager, ATSDK.adFilter)
            // With 0 or 1 videos only type 3 is blocked. isAdFilter then answers true for a type 3
            // ad, false for type 1, and false for null info.
            assertEquals(listOf(3), blockedAfter(0))
            assertEquals(listOf(3), blockedAfter(1))
            assertTrue(AdManager.isAdFilter(ad(3), null))
            assertFalse(AdManager.isAdFilter(ad(1), null))
            assertFalse(AdManager.isAdFilter(null, null))
            // From 2 up to 4 videos the block moves to type 1, and at 5 videos nothing is blocked.
            assertEquals(listOf(1), blockedAfter(2))
            assertEquals(listOf(1), blockedAfter(4))
            assertTrue(AdManager.isAdFilter(ad(1), null))
            assertEquals(listOf<Int>(), blockedAfter(5))
            // A strong flag already set in the store lifts the block even at 1 video.
            assertEquals(listOf<Int>(), blockedAfter(1, strongNow = true))
            MmkvStore.putInt("current", 2) // at the unlock limit: a member
            // A member gets no block at 1 video, where a non-member had type 3 blocked.
            assertEquals(listOf<Int>(), blockedAfter(1))
        } finally {
            strong.enable = saved.enable
            strong.channel = saved.channel
        }
    }

    @Test
    fun toastsShowOneWindowToastAtATime() {
        // An empty text shows no toast at all.
        ToastUtils.showToast("")
        assertNull(ShadowToast.getLatestToast())
        ToastUtils.showToast("a")
        assertEquals("a", ShadowToast.getTextOfLatestToast())
        ToastUtils.clear() // as a video's outcome arrives
        // clear cancels the toast already showing instead of letting it run out.
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled)

        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Window toasts are views in the activity's decor view with id windowToast; this counts
        // such direct children.
        fun Activity.windowToasts() = window.decorView.let { d ->
            (0 until (d as android.view.ViewGroup).childCount).count { d.getChildAt(it).id == R.id.windowToast }
        }
        ToastUtils.showWindowToast(first, "<b>x</b>")
        ToastUtils.showWindowToast(first, "y")
        ToastUtils.showWindowToastView(first, "z")
        // Three calls while one toast shows still leave a single window toast.
        assertEquals(1, first.windowToasts())
        // The kept text is the first call's, with its HTML tags gone.
        assertEquals("x", first.window.decorView.findViewById<TextView>(R.id.windowToast).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500)) // a long toast's time
        // Once that time has passed the toast has removed itself, so a new one can show with a new
        // text.
        assertEquals(0, first.windowToasts())
        ToastUtils.showWindowToast(first, "y")
        assertEquals("y", first.window.decorView.findViewById<TextView>(R.id.windowToast).text.toString())

        val second = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Here showWindowToastView comes first, so its view, whose toastWindow text is "z", is
        // kept over the later showWindowToast.
        ToastUtils.showWindowToastView(second, "z")
        ToastUtils.showWindowToast(second, "y")
        assertEquals(1, second.windowToasts())
        val view = second.window.decorView.findViewById<View>(R.id.windowToast)
        assertEquals("z", view.findViewById<TextView>(R.id.toastWindow).text.toString())
        (view as ToastView).hide()
        assertEquals(View.GONE, view.visibility)

        // A finishing activity and a null activity get no window toast and raise no error.
        val finishing = Robolectric.buildActivity(Activity::class.java).setup().get().apply { finish() }
        ToastUtils.showWindowToast(finishing, "y")
        ToastUtils.showWindowToastView(null, "y")
        assertEquals(0, finishing.windowToasts())
    }
}
