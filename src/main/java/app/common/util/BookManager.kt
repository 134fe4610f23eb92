/*
 * Keeps per-book reading, purchase, chapter-list and favourite state in MmkvStore under string
 * keys, and opens the detail screen. Reading records are Book objects saved as Gson JSON under
 * "pre_b_<id>", and loadReadBooks later scans every key with that prefix to rebuild the list
 * newest first. Purchase state is a single chapter id under "pre_<id>". The chapter list is a
 * comma-joined string stored under the bare book id, appended by addChapterId and searched by
 * containsChapterId. The three detail openers hand DetailActivity a JSON Book in the "book" extra,
 * plus a shared-element transition when given an Activity and a cover view.
 */
package app.common.util

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.callback.Callback
import com.privolin.entity.Banners
import com.privolin.entity.Book
import com.privolin.entity.CartoonItem
import com.privolin.entity.Category
import com.privolin.entity.Chapter
import com.privolin.ui.activity.DetailActivity
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object BookManager {
    fun showCategoryTags(
        flexLayout: FlexboxLayout?, type: String?, categoryList: List<Category>
    ) {
        // A null layout is a no-op; otherwise earlier tags are always cleared first, so an empty
        // list leaves the layout empty.
        if (flexLayout == null) {
            return
        }
        flexLayout.removeAllViews()
        // 设置标签
        if (categoryList.isNotEmpty()) {
            // Sizes are converted from dp once and reused for every tag: each tag is 20dp tall
            // with 7dp side padding and an 8dp gap to the right and below.
            val h = ScreenUtils.dpToPx(20F)
            val padding = ScreenUtils.dpToPx(7F)
            val margin = ScreenUtils.dpToPx(8F)
            val stroke = ScreenUtils.dpToPx(1F)
            for (tag in categoryList) {
                val tagView = TextView(flexLayout.context).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F)
                    // Text and border share the tag's colour; Color.parseColor throws
                    // IllegalArgumentException for a string it cannot parse, which ends the loop
                    // with the remaining tags not added.
                    val color = Color.parseColor(tag.color)
                    setTextColor(color)
                    setPadding(padding, 0, padding, 0)
                    gravity = Gravity.CENTER
                    includeFontPadding = false
                    text = tag.title
                    val gradientDrawable = GradientDrawable().apply {
                        setStroke(stroke, color)
                        // A corner radius equal to the full height, more than half of it, gives
                        // the tag fully rounded ends.
                        cornerRadius = h.toFloat()
                    }
                    background = gradientDrawable
                }
                val layoutParams = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, h
                ).apply {
                    // Margins only on the right and bottom space the tags apart without an outer
                    // gap on the left or top.
                    setMargins(0, 0, margin, margin)
                }
                flexLayout.addView(tagView, layoutParams)
            }
        }
    }

    /**
     * 缓存阅读记录
     */
    fun cacheBookRecord(book: Book?) {
        if (book == null) {
            return
        }
        // Stamping the time before serializing is what lets loadReadBooks order records newest
        // first; saving the same book again overwrites its earlier record under the same id key.
        book.readTime = System.currentTimeMillis()
        val json = Gson().toJson(book)
        MmkvStore.putString("pre_b_${book.id}", json)
        // Signals a "book" update through EventCenter only after the record is written.
        EventCenter.update("book")
    }

    fun openDetail(context: Context?, book: Book?, sharedElement: ImageView? = null) {
        if (book == null || context == null) {
            return
        }
        // The whole Book goes across as JSON in the "book" extra; the intent carries only this and
        // the transition flag.
        val json = Gson().toJson(book)
        val intent = Intent(context, DetailActivity::class.java).apply {
            putExtra("book", json)
        }
        // The scene transition needs an Activity context; with a plain Context or no cover view
        // the screen opens without it and the "transition" extra stays unset. The cover is matched
        // under the transition name "album".
        if (sharedElement != null && context is Activity) {
            val option = ActivityOptions.makeSceneTransitionAnimation(context, sharedElement, "album").toBundle()
            intent.putExtra("transition", true)
            context.startActivity(intent, option)
        } else {
            context.startActivity(intent)
        }
    }

    fun openDetailFromBanner(context: Context?, banner: Banners?, sharedElement: ImageView?) {
        if (banner == null || context == null) {
            return
        }
        // The banner is turned into a Book through Book.build so the detail screen receives the
        // same JSON shape as openDetail sends.
        val book = Book()
        book.build(banner)
        val json = Gson().toJson(book)
        val intent = Intent(context, DetailActivity::class.java).apply {
            putExtra("book", json)
        }
        if (sharedElement != null && context is Activity) {
            val option = ActivityOptions.makeSceneTransitionAnimation(context, sharedElement, "album").toBundle()
            intent.putExtra("transition", true)
            context.startActivity(intent, option)
        } else {
            context.startActivity(intent)
        }
    }

    fun openDetailFromCartoon(context: Context?, item: CartoonItem?, sharedElement: ImageView?) {
        if (item == null || context == null) {
            return
        }
        // Same conversion as for banners, here from a cartoon item, followed by the same launch
        // steps.
        val book = Book()
        book.build(item)
        val json = Gson().toJson(book)
        val intent = Intent(context, DetailActivity::class.java).apply {
            putExtra("book", json)
        }
        if (sharedElement != null && context is Activity) {
            val option = ActivityOptions.makeSceneTransitionAnimation(context, sharedElement, "album").toBundle()
            intent.putExtra("transition", true)
            context.startActivity(intent, option)
        } else {
            context.startActivity(intent)
        }
    }

    fun getPurchaseInfo(bookId: String?): String? {
        // A null or empty id returns an empty string rather than null; otherwise the result is the
        // value savePurchase stored under "pre_<id>".
        if (StringUtils.isNullOrEmpty(bookId)) {
            return ""
        }
        return MmkvStore.getString("pre_$bookId")
    }

    fun loadReadBooks(callback: Callback<MutableList<Book>?>?) {
        // Each call starts its own IO coroutine scope; the key scan runs off the main thread, and
        // the callback is delivered on Main, with an empty list when no record exists.
        CoroutineScope(Dispatchers.IO).launch {
            delay(100)
            val keys = MmkvStore.getAllKeys()
            val bookList = ArrayList<Book>()
            keys?.forEach { key ->
                if (key.startsWith("pre_b_")) {
                    val value = MmkvStore.getString(key)
                    if (StringUtils.isNotEmpty(value)) {
                        val result = Gson().fromJson(value, Book::class.java)
                        bookList.add(result)
                    }
                }
            }
            // Sorts newest read first using ReadTimeComparator.
            bookList.sortWith(ReadTimeComparator())
            withContext(Dispatchers.Main) {
                callback?.onSuccess(bookList)
            }
        }
    }

    fun savePurchase(bookId: String?, chapterId: String?): Boolean {
        if (StringUtils.isNullOrEmpty(bookId)) {
            return false
        }
        // Only one chapter id is kept per book, so saving again replaces the previous one.
        MmkvStore.putString("pre_$bookId", "$chapterId")
        return true
    }

    fun isPaid(bookId: String?, chapterId: String?): Boolean {
        if (StringUtils.isNullOrEmpty(bookId)) {
            return false
        }
        val value = MmkvStore.getString("pre_$bookId")
        // Both sides are compared as strings, so only an exact match with the last saved chapter
        // counts as paid.
        return "$value" == "$chapterId"
    }

    fun checkChapterState(bookId: String?, chapterId: String?): Pair<Boolean, Boolean> {
        // first is whether the chapter is in the book's comma list; second is whether it matches
        // the stored purchase.
        val listed = containsChapterId(bookId, chapterId)
        val paid = isPaid(bookId, chapterId)
        return Pair(listed, paid)
    }

    fun addChapterId(bookId: String?, chapterId: String?): Boolean {
        if (StringUtils.isNullOrEmpty(bookId)) {
            return false
        }
        // The list lives under the bare book id, with no prefix, as one comma-joined string.
        val ids = MmkvStore.getString(bookId ?: "")
        val value = StringBuilder()
        if (ids.isNullOrEmpty()) {
            value.append(chapterId)
        } else {
            // Duplicates are not filtered: stored "3,7" plus chapter "9" gives "3,7,9", and adding
            // "7" again gives "3,7,9,7".
            value.append(ids).append(",").append(chapterId)
        }
        MmkvStore.putString(bookId ?: "0", value.toString())
        return true
    }

    fun containsChapter(bookId: String?, chapter: Chapter?): Boolean {
        return containsChapterId(bookId, chapter?.chapterId)
    }

    fun containsChapterId(bookId: String?, chapterId: String?): Boolean {
        if (StringUtils.isNullOrEmpty(bookId)) {
            return false
        }
        val ids = MmkvStore.getString(bookId ?: "")
        if (ids.isNullOrEmpty()) {
            return false
        }
        var found = false
        // Matching is by whole token: with "3,7,9" the chapter "7" is found and "79" is not.
        ids.split(",").forEach {
            if (it == chapterId) {
                found = true
            }
        }
        return found
    }

    fun toggleCollect(bookId: String?, check: Boolean = true): Boolean? {
        // One favourite flag per book under "like_<id>", read as false when never set.
        val key = "like_$bookId"
        val value = MmkvStore.getBoolean(key, false)
        // check=true only reads; check=false flips the stored flag and returns the new value.
        if (check) {
            return value ?: false
        }
        val newValue = !(value ?: false)
        MmkvStore.putBoolean(key, newValue)
        return newValue
    }

    /**
     * Same as toggleCollect but under the "likeB_" key.
     */
    fun toggleLike(bookId: String?, check: Boolean = true): Boolean? {
        val key = "likeB_$bookId"
        val value = MmkvStore.getBoolean(key, false)
        if (check) {
            return value ?: false
        }
        val newValue = !(value ?: false)
        MmkvStore.putBoolean(key, newValue)
        return newValue
    }

    fun indexOfChapter(chapters: List<Chapter>?, chapterId: String?): Int {
        // Returns 0 for an empty list, for an unknown id and for the first chapter alike, so the
        // result alone cannot tell these apart.
        if (chapters.isNullOrEmpty()) {
            return 0
        }
        chapters.forEachIndexed { index, chapter ->
            if (chapterId == chapter.chapterId) {
                return index
            }
        }
        return 0
    }

    fun nextChapter(chapters: List<Chapter>?, chapterId: String?): Chapter? {
        if (chapters.isNullOrEmpty()) {
            return null
        }
        // 未找到时按第一章处理
        var current = 0
        for (index in chapters.indices) {
            if (chapterId == chapters[index].chapterId) {
                current = index
                break
            }
        }
        // For five chapters, the id at index 2 gives chapters[3], the last id gives null, and an
        // unknown id gives chapters[1].
        return if (current < (chapters.size - 1)) {
            chapters[current + 1]
        } else {
            null
        }
    }

    fun hasNextChapter(chapters: List<Chapter>?, chapterId: String?): Boolean {
        if (chapters.isNullOrEmpty()) {
            return false
        }
        chapters.forEachIndexed { index, chapter ->
            if (chapterId == chapter.chapterId) {
                // Agrees with nextChapter: true exactly when that call would return a chapter.
                return index < (chapters.size - 1)
            }
        }
        // 未找到时按第一章处理
        return 0 < (chapters.size - 1)
    }

    private class ReadTimeComparator : Comparator<Book> {
        override fun compare(o1: Book, o2: Book): Int {
            // Arguments are swapped so the larger readTime, the most recent read, sorts first.
            return compareValues(o2.readTime, o1.readTime)
        }
    }
}
