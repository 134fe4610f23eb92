/*
 * Holds BookSteps, the steps every book test shares, and the detail screen's tests. BookSteps
 * resets the state that outlives a test and reads expected sizes and books straight from the app's
 * asset data. It also takes started intents off the application's queue to build the matching
 * activity, lays out recycler rows so they can be clicked, and plays the rewarded video through
 * the ad screen. The detail tests follow a book from a tap to its detail, then to the reader, the
 * chapter dialog, the unlock screen and the video. Along the way they check the read record, the
 * unlocked chapter ids and the saved like and collect state.
 */
package com.privolin.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.util.BookManager
import app.common.util.ConfigRepository
import app.common.util.EventCenter
import app.common.util.MmkvStore
import app.core.UserSession
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.privolin.ads.widgets.AdVideoActivity
import com.privolin.entity.Book
import com.qq.e.ads.ADActivity
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.zero.liquor.educate.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import support.idleUntil
import java.time.Duration

/** Shared steps of the book tests (detail, reader, "more" book, lists). */
internal object BookSteps {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Clears what outlives a test in this JVM: the key-value store, the session, the observers, the recorded events. */
    fun fresh() {
        // Clears MMKV's static instance and MmkvStore.kv before init, so init does not reuse the
        // previous test's objects. init must run last.
        MMKV::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        MmkvStore.kv = null
        MmkvStore.init(app)
        // Drops UserSession's static instance by reflection, the same way as MMKV's.
        UserSession::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // A new observer list drops observers registered by activities of earlier tests.
        EventCenter.observers = EventCenter.ObserverList()
        MobclickAgent.events.clear()
        // Each call pops one intent, so this loop drains the queue. Otherwise a leftover start
        // could be taken by started in the next test.
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    /** The [index]th book of the app data. */
    fun book(index: Int = 0): Book =
        Gson().fromJson(JSONObject(ConfigRepository.stringFromAssets("all")!!).getJSONArray("list").getJSONObject(index).toString(), Book::class.java)

    /** The length of the array at [path] in the app data [name]. */
    fun size(name: String, vararg path: String): Int {
        var o = JSONObject(ConfigRepository.stringFromAssets(name)!!)
        // Walks every key but the last as a nested object, then measures the array at the last
        // key; size("detail", "data", "chat") reads detail.data.chat. The path must not be empty,
        // since last() throws.
        path.dropLast(1).forEach { o = o.getJSONObject(it) }
        return o.getJSONArray(path.last()).length()
    }

    /** The latest started intent for [cls], after the main looper has run; the queue is emptied. */
    fun started(cls: Class<*>): Intent? {
        // Idles first so starts posted to the main looper are queued.
        shadowOf(Looper.getMainLooper()).idle()
        var found: Intent? = null
        // Drains the whole queue and keeps the last intent whose component class matches. Other
        // starts are dropped, and null means none matched.
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: return found
            if (next.component?.className == cls.name) found = next
        }
    }

    /**
     * started must find an intent, or the !! fails the test before the activity is built.
     */
    fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls, started(cls)!!).setup().get()

    /** The detail of [book] opened the way a tap opens it, with its chapter list loaded. */
    fun detail(book: Book = book()): DetailActivity {
        // A plain Activity is built only to give openDetail something to start the detail from.
        BookManager.openDetail(Robolectric.buildActivity(Activity::class.java).setup().get(), book)
        val detail = open(DetailActivity::class.java)
        // The chapter list fills after the screen opens, so the test waits for its first row.
        assertTrue(idleUntil { (list(detail, R.id.chapterList).adapter?.itemCount ?: 0) > 0 })
        // closeAd asserts that an ad screen was started, so a detail without the interstitial
        // fails here.
        closeAd() // the interstitial, after its delay
        return detail
    }

    fun list(a: Activity, id: Int): RecyclerView = a.findViewById(id)

    fun row(list: RecyclerView, position: Int): View {
        // Measuring with zero specs and laying out at 1080 by 4000 gives the list a size so it
        // binds view holders. A row that is still unbound returns null, and the !! turns that into
        // a failure.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // Scrolling binds rows beyond the ones already laid out.
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun text(a: Activity, id: Int): String = a.findViewById<TextView>(id).text.toString()

    /** Plays the rewarded video just started: watched to the end through the ad stand-in and closed there, or closed before it shows. */
    fun watch(valid: Boolean) {
        val video = open(AdVideoActivity::class.java)
        // A valid watch closes the ad screen, while an invalid one cancels on the video screen
        // before any ad opens.
        if (valid) {
            closeAd()
        } else {
            video.findViewById<View>(R.id.btnCancel).performClick()
        }
        // Idles afterwards so follow-up work, such as a toast or a started reader, is done before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for the stand-in ad screen the app asks for, opens it and closes it as the user would. */
    private fun closeAd() {
        var ad: Intent? = null
        // started drains the queue on each poll, so the matching intent is kept in ad as soon as
        // it is found.
        assertTrue(idleUntil { ad = started(ADActivity::class.java); ad != null })
        Robolectric.buildActivity(ADActivity::class.java, ad).setup().get().findViewById<View>(android.R.id.closeButton).performClick()
    }

    /** Taps [position] in the chapter dialog of [detail] and lets the dialog's delay pass. */
    fun tapInChapterDialog(detail: DetailActivity, position: Int) {
        detail.findViewById<View>(R.id.chapterAll).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        row(dialog.findViewById(R.id.recyclerView), position).performClick()
        // 400 ms of looper time lets the dialog's delayed action run after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }
}

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {
    @Before
    fun setUp() = BookSteps.fresh()

    @Test
    fun tappedBookShowsItsDetailAndAFreeChapterOpensTheReader() {
        val detail = BookSteps.detail()
        assertEquals("星河旅馆", BookSteps.text(detail, R.id.bookTitle))
        assertEquals("只在流星夜开门的旅馆，接待来自星海的旅人。", BookSteps.text(detail, R.id.bookDescribe))
        assertEquals("512w观看", BookSteps.text(detail, R.id.bookLook))
        val tags = detail.findViewById<FlexboxLayout>(R.id.flexbox)
        fun shown(f: FlexboxLayout) = (0 until f.childCount).map { (f.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("少年", "奇幻", "冒险"), shown(tags)) // the type, then the book's own tags
        // The first tag, which is the type, uses the colour #28c445.
        assertEquals(Color.parseColor("#28c445"), (tags.getChildAt(0) as TextView).currentTextColor)
        // Expected counts come from the asset data, so the test follows its content.
        assertEquals(BookSteps.size("detail", "data", "chat"), BookSteps.list(detail, R.id.chatList).adapter!!.itemCount)
        assertEquals(BookSteps.size("other", "list"), detail.findViewById<FlexboxLayout>(R.id.viewFlexBox).childCount)
        // The blurred cover is set asynchronously.
        assertTrue(idleUntil { detail.findViewById<ImageView>(R.id.blurView).drawable != null })
        assertEquals("开始阅读", BookSteps.text(detail, R.id.bookLastChapter))
        val chapters = BookSteps.list(detail, R.id.chapterList)
        // There are six chapters. Row 0 has no status image and row 2 has one.
        assertEquals(6, chapters.adapter!!.itemCount)
        assertNull(BookSteps.row(chapters, 0).findViewById<ImageView>(R.id.itemStatus).drawable)
        assertNotNull(BookSteps.row(chapters, 2).findViewById<ImageView>(R.id.itemStatus).drawable)

        // Tapping the first chapter opens the reader with chapterId "1". It also changes the
        // last-chapter button and the row's title colour to read.
        BookSteps.row(chapters, 0).performClick()
        val intent = BookSteps.started(ImageActivity::class.java)!!
        assertEquals("1", intent.getStringExtra("chapterId"))
        assertEquals("续看第1话", BookSteps.text(detail, R.id.bookLastChapter))
        val title = BookSteps.row(chapters, 0).findViewById<TextView>(R.id.itemTitle)
        assertEquals(detail.getColor(R.color.read), title.currentTextColor)
        // The last-chapter button reopens that same chapter.
        detail.findViewById<View>(R.id.bookLastChapter).performClick()
        assertEquals("1", BookSteps.started(ImageActivity::class.java)!!.getStringExtra("chapterId"))
        // reopened from the shelf, the saved read record shows the same tags
        val again = BookSteps.detail(Gson().fromJson(MmkvStore.getString("pre_b_101"), Book::class.java))
        assertEquals(listOf("少年", "奇幻", "冒险"), shown(again.findViewById(R.id.flexbox)))

        val reader = Robolectric.buildActivity(ImageActivity::class.java, intent).setup().get()
        // The reader of chapter 1 lists four images and offers the next chapter.
        assertTrue(idleUntil { BookSteps.list(reader, R.id.recyclerView).adapter!!.itemCount == 4 })
        assertEquals("下一章", BookSteps.text(reader, R.id.btnNext))
    }

    @Test
    fun detailClosedBeforeItsDataLoadsBindsNothing() {
        BookManager.openDetail(Robolectric.buildActivity(Activity::class.java).setup().get(), BookSteps.book())
        val detail = Robolectric.buildActivity(DetailActivity::class.java, BookSteps.started(DetailActivity::class.java)).setup()
        // The detail is destroyed before its load completes.
        detail.pause().stop().destroy()
        idleUntil(1500) { false } // the load's delay and work pass
        // A null adapter shows that nothing was bound after destroy.
        assertNull(BookSteps.list(detail.get(), R.id.chapterList).adapter)
    }

    @Test
    fun chapterDialogListsEveryChapterAndMoreAndATapOpensIt() {
        val detail = BookSteps.detail()
        detail.findViewById<View>(R.id.chapterAll).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        // Seven rows: the six chapters plus a more row at position 6.
        assertEquals(7, list.adapter!!.itemCount)
        assertEquals("更多精彩章节", BookSteps.row(list, 6).findViewById<TextView>(R.id.itemMore).text.toString())
        // Position 1 opens chapter "2".
        BookSteps.tapInChapterDialog(detail, 1)
        assertEquals("2", BookSteps.started(ImageActivity::class.java)!!.getStringExtra("chapterId"))
        BookSteps.tapInChapterDialog(detail, 6)
        assertEquals("101", Gson().fromJson(BookSteps.started(MoreBookActivity::class.java)!!.getStringExtra("book"), Book::class.java).id)
    }

    @Test
    fun paidChapterOpensWhenUnlockedAndBelowTheLimitGoesToTheUnlockScreen() {
        val detail = BookSteps.detail()
        val chapters = BookSteps.list(detail, R.id.chapterList)
        // Marking chapter 3 as unlocked lets row 2 open the reader directly.
        BookManager.addChapterId("101", "3")
        BookSteps.row(chapters, 2).performClick()
        assertEquals("3", BookSteps.started(ImageActivity::class.java)!!.getStringExtra("chapterId"))

        // With total set to 6, tapping chapter 4 goes to UnlockActivity instead, and chapter 4
        // stays locked.
        MmkvStore.putInt("total", 6)
        BookSteps.row(chapters, 3).performClick()
        assertNotNull(BookSteps.started(UnlockActivity::class.java))
        assertNull(BookSteps.started(ImageActivity::class.java))
        assertFalse(BookManager.containsChapterId("101", "4"))
    }

    @Test
    fun paidChapterAtTheLimitOpensOnlyAfterAWatchedVideo() {
        val detail = BookSteps.detail()
        val chapters = BookSteps.list(detail, R.id.chapterList)
        // Without that value, tapping chapter 4 starts a rewarded video.
        BookSteps.row(chapters, 3).performClick()
        // Cancelling before the ad shows gives a toast and no reader, and chapter 4 is not stored.
        BookSteps.watch(valid = false)
        assertEquals("视频未看完，章节解锁失败", ShadowToast.getTextOfLatestToast())
        assertNull(BookSteps.started(ImageActivity::class.java))
        assertFalse(BookManager.containsChapterId("101", "4"))

        BookSteps.row(chapters, 3).performClick()
        // A watched video opens chapter 4, stores it as unlocked and updates the last-chapter
        // button.
        BookSteps.watch(valid = true)
        assertEquals("4", BookSteps.started(ImageActivity::class.java)!!.getStringExtra("chapterId"))
        assertTrue(BookManager.containsChapterId("101", "4"))
        assertEquals("续看第4话", BookSteps.text(detail, R.id.bookLastChapter))
    }

    @Test
    fun likeAndCollectStayWhenTheBookIsOpenedAgain() {
        val first = BookSteps.detail()
        first.findViewById<View>(R.id.bookLike).performClick()
        first.findViewById<View>(R.id.bookCollect).performClick()
        // The first screen is finished and a new detail is opened, so the icons must come from
        // saved state.
        first.finish()
        val again = BookSteps.detail()
        // Reads the resource id that Robolectric's shadow recorded for the left compound drawable.
        fun icon(id: Int) = shadowOf(again.findViewById<TextView>(id).compoundDrawables[0]).createdFromResId
        assertEquals(R.mipmap.like, icon(R.id.bookLike))
        assertEquals(R.mipmap.collect, icon(R.id.bookCollect))
    }
}
