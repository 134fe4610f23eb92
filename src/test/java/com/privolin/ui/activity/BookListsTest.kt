/*
 * Covers the book lists reached from a detail and from home. These are the "more" book, whose
 * unlock needs ten counted videos, type lists opened from a home section's more link, and private
 * books opened from the detail. Each test starts from BookSteps.fresh, so the store, session,
 * observers and recorded events begin empty. Each then walks the screens in the order the app
 * starts them, taking every intent off the queue through BookSteps. Unlock progress for book 101
 * is kept under more_book_101, which one test sets directly to skip nine videos.
 */
package com.privolin.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.common.util.MmkvStore
import app.core.UserSession
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.privolin.entity.Book
import com.umeng.analytics.MobclickAgent
import com.zero.liquor.educate.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class BookListsTest {
    @Before
    fun setUp() = BookSteps.fresh()

    /** The "more" book of book 101, reached from its detail's chapter dialog. */
    private fun moreBook(): MoreBookActivity {
        // Position 6 is the row after the six chapters; tapping it leads to the more book.
        BookSteps.tapInChapterDialog(BookSteps.detail(), 6)
        val more = BookSteps.open(MoreBookActivity::class.java)
        // The title arrives after the activity opens, so the test waits for it rather than reading
        // it at once.
        assertTrue(idleUntil { BookSteps.text(more, R.id.title).isNotEmpty() })
        return more
    }

    private fun browser(): Intent? {
        // Runs pending main-looper work first so a browser start posted by a click is queued. The
        // next start is consumed either way, and anything but a view action returns null.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }
    }

    /**
     * Reads the unlock button of the latest dialog, which shows the watched count out of 10.
     */
    private fun unlockText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnUnlock).text.toString()

    @Test
    fun moreBookShowsTheBookAndEachWatchedVideoCounts() {
        val more = moreBook()
        assertEquals("星河旅馆", BookSteps.text(more, R.id.title))
        assertEquals("只在流星夜开门的旅馆，接待来自星海的旅人。", BookSteps.text(more, R.id.describe))
        more.findViewById<View>(R.id.btnUnlock).performClick()
        assertEquals("观看10次视频解锁（0/10）", unlockText())
        // The dialog's own button starts the video, and watch(valid = true) closes the ad screen
        // so the video counts.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnUnlock).performClick()
        BookSteps.watch(valid = true)
        assertEquals("观看10次视频解锁（1/10）", unlockText())
        // One watched video stores a count of 1 for book 101.
        assertEquals(1, UserSession.getInstance().getMoreBookCount("101"))
    }

    @Test
    fun theTenthVideoClosesTheDialogAndOpensTheMoreLinkFromThenOn() {
        val more = moreBook()
        // A stored count of 9 makes the next watched video the tenth.
        MmkvStore.putInt("more_book_101", 9)
        more.findViewById<View>(R.id.btnUnlock).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnUnlock).performClick()
        BookSteps.watch(valid = true)
        assertFalse(dialog.isShowing)
        assertEquals("解锁成功，精彩章节马上呈现", ShadowToast.getTextOfLatestToast())
        // Right after the tenth video the more link opens as a view intent.
        assertEquals("http://localhost:18080/more", browser()?.dataString)

        // From then on the page's button opens the link directly with no new dialog, so the latest
        // dialog is still the closed one.
        more.findViewById<View>(R.id.btnUnlock).performClick()
        assertEquals("http://localhost:18080/more", browser()?.dataString)
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
    }

    @Test
    fun typeBooksFromAHomeSectionsMoreOpenTheTappedDetail() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = BookSteps.list(main, R.id.recyclerView)
        // The home list fills asynchronously, so the test waits for at least one row.
        assertTrue(idleUntil { (home.adapter?.itemCount ?: 0) > 0 })
        val section = (0 until home.adapter!!.itemCount).map { BookSteps.row(home, it) }
            .first { it.findViewById<View>(R.id.view_item_more)?.visibility == View.VISIBLE }
        section.findViewById<View>(R.id.view_item_more).performClick()
        val type = BookSteps.open(TypeBookActivity::class.java)
        assertEquals(section.findViewById<TextView>(R.id.view_item_title).text.toString(), BookSteps.text(type, R.id.viewTitle))
        val list = BookSteps.list(type, R.id.recyclerView)
        // The type list holds as many rows as the list array of the more asset.
        assertTrue(idleUntil { list.adapter!!.itemCount == BookSteps.size("more", "list") })
        val row = BookSteps.row(list, 0)
        // Each row carries at least one tag view in its flexbox.
        assertTrue(row.findViewById<FlexboxLayout>(R.id.itemFlexbox).childCount > 0)
        row.performClick()
        // The detail receives the book as JSON under the book extra, and its title must match the
        // tapped row.
        val opened = Gson().fromJson(BookSteps.started(DetailActivity::class.java)!!.getStringExtra("book"), Book::class.java)
        assertEquals(row.findViewById<TextView>(R.id.itemTitle).text, opened.title)
    }

    @Test
    fun privateBooksFromTheDetailListTheirChaptersAndOpenTheTappedDetail() {
        BookSteps.detail().findViewById<View>(R.id.btnBx).performClick()
        val private = BookSteps.open(PrivateBookActivity::class.java)
        val list = BookSteps.list(private, R.id.recyclerView)
        assertTrue(idleUntil { list.adapter!!.itemCount == BookSteps.size("private", "list") })
        // Opening the private list records a private event with an enter value.
        assertTrue(MobclickAgent.events.any { it.id == "private" && it.params!!.values.contains("enter") })
        val row = BookSteps.row(list, 0)
        assertEquals("更新至第6话", row.findViewById<TextView>(R.id.itemUpdate).text.toString())
        row.performClick()
        // The first private row opens book 108.
        assertEquals("108", Gson().fromJson(BookSteps.started(DetailActivity::class.java)!!.getStringExtra("book"), Book::class.java).id)
    }
}
