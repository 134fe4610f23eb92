/*
 * Tests the reader screen opened from a detail's chapter list, and the BookManager chapter rules
 * it uses. The reader helper clicks a chapter row, builds ImageActivity from the started intent
 * and waits for its images, so each test has both the detail and the reader live. Moving on to the
 * next chapter updates the purchase info, the unlocked chapter set, and the detail's last-chapter
 * button and row colour.
 */
package com.privolin.ui.activity

import android.view.View
import android.widget.TextView
import app.common.util.BookManager
import com.zero.liquor.educate.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import support.idleUntil

@RunWith(RobolectricTestRunner::class)
class ImageActivityTest {
    @Before
    fun setUp() = BookSteps.fresh()

    /** The reader of the [position]th chapter opened from [detail]'s list, with its images loaded. */
    private fun reader(detail: DetailActivity, position: Int): ImageActivity {
        // The click starts the reader, and BookSteps.started takes its intent off the queue.
        BookSteps.row(BookSteps.list(detail, R.id.chapterList), position).performClick()
        val reader = Robolectric.buildActivity(ImageActivity::class.java, BookSteps.started(ImageActivity::class.java)).setup().get()
        assertTrue(idleUntil { BookSteps.list(reader, R.id.recyclerView).adapter!!.itemCount > 0 })
        return reader
    }

    @Test
    fun nextBarOpensTheNextChapterAndTheDetailFollows() {
        val detail = BookSteps.detail()
        val reader = reader(detail, 0)
        reader.findViewById<View>(R.id.btnNext).performClick()
        // The detail updates after the reader moves on, so the test waits until its button names
        // chapter 2.
        assertTrue(idleUntil { BookSteps.text(detail, R.id.bookLastChapter) == "续看第2话" })
        // getPurchaseInfo holds the id of the chapter moved to, here "2", and that chapter joins
        // the unlocked set.
        assertEquals("2", BookManager.getPurchaseInfo("101"))
        assertTrue(BookManager.containsChapterId("101", "2"))
        val row = BookSteps.row(BookSteps.list(detail, R.id.chapterList), 1)
        assertEquals(detail.getColor(R.color.read), row.findViewById<TextView>(R.id.itemTitle).currentTextColor)
        assertEquals("下一章", BookSteps.text(reader, R.id.btnNext))

        reader.findViewById<View>(R.id.btnUpward).performClick()
        // A tap on the upward button leaves that button invisible.
        assertEquals(View.INVISIBLE, reader.findViewById<View>(R.id.btnUpward).visibility)
        reader.findViewById<View>(R.id.btnClose).performClick()
        assertTrue(reader.isFinishing)
    }

    /** The chapter rules the reader and detail rest on, for a book whose chapter list is missing. */
    @Test
    fun chapterRulesTakeAMissingList() {
        // With a null list the index is 0, nextChapter is null and hasNextChapter is false.
        assertEquals(0, BookManager.indexOfChapter(null, "1"))
        assertNull(BookManager.nextChapter(null, "1"))
        assertFalse(BookManager.hasNextChapter(null, "1"))
    }

    @Test
    fun lastChapterOffersMoreAndOpensTheMoreBook() {
        val detail = BookSteps.detail()
        // Marking chapter 6 as unlocked lets row 5 open the reader directly.
        BookManager.addChapterId("101", "6")
        val reader = reader(detail, 5)
        // On the last chapter the next button offers more chapters, and tapping it starts
        // MoreBookActivity.
        assertEquals("更多章节", BookSteps.text(reader, R.id.btnNext))
        reader.findViewById<View>(R.id.btnNext).performClick()
        assertNotNull(BookSteps.started(MoreBookActivity::class.java))
    }
}
