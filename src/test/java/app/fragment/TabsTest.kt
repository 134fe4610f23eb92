/*
 * Drives MainActivity's pages under Robolectric on a 400 by 3000 dp screen. It checks what each
 * page shows from the app's bundled data and which activity each tap opens. Expected titles come
 * from the same asset JSON files through stored, so the checks follow that data rather than fixed
 * lists. The pages fill after the activity is up, so most checks wait with idleUntil. After a tap,
 * opened reads the next started intent and checks its class before anything reads its extras.
 */
package app.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.util.BookManager
import app.common.util.ConfigRepository
import app.common.util.MmkvStore
import app.core.AppContext
import app.ui.cartoon.CartoonItemView
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.privolin.ads.widgets.AdVideoActivity
import com.privolin.entity.Banners
import com.privolin.entity.Book
import com.privolin.entity.CartoonItem
import com.privolin.ui.activity.DetailActivity
import com.privolin.ui.activity.MainActivity
import com.privolin.ui.activity.PrivateBookActivity
import com.privolin.ui.activity.TypeBookActivity
import com.privolin.ui.activity.UnlockActivity
import com.privolin.ui.activity.launchMain
import com.privolin.ui.activity.nextStarted
import com.privolin.ui.activity.tab
import com.privolin.ui.activity.tree
import com.privolin.ui.widgets.BookAlbum
import com.privolin.ui.widgets.CartoonBanner
import com.privolin.ui.widgets.CartoonContainerView
import com.zero.liquor.educate.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import support.idleUntil

/** Each tab of the main screen through MainActivity's own pager and bottom tabs, on the app data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class TabsTest {
    /**
     * Finds the one fragment of type T attached to the activity and returns its view. single fails
     * the test if there is none or more than one.
     */
    private inline fun <reified T : androidx.fragment.app.Fragment> MainActivity.page(): View =
        supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    /**
     * Reads the text of the view with [id] inside each item, keeping item order.
     */
    private fun titles(items: List<View>, id: Int) = items.map { it.findViewById<TextView>(id).text.toString() }

    /** Asserts that the app opened [cls] next and returns its intent. */
    private fun opened(cls: Class<*>): Intent = nextStarted().let {
        // nextStarted gives null when nothing was started; the class name check then fails before
        // the !! is reached.
        assertEquals(cls.name, it?.component?.className); it!!
    }

    /**
     * Detail screens receive the book as JSON in the "book" extra; this parses it back to get the
     * title.
     */
    private fun Intent.bookTitle() = Gson().fromJson(getStringExtra("book"), Book::class.java).title

    /**
     * Reads an asset file whose "list" holds objects with a "title" and returns those titles in
     * file order. A file without that shape fails on the casts.
     */
    private fun stored(name: String): List<String> =
        Gson().fromJson(ConfigRepository.stringFromAssets(name), Map::class.java)["list"].let { l ->
            (l as List<*>).map { (it as Map<*, *>)["title"] as String }
        }

    @Test
    fun homeShowsTheIndexAndItsTapsOpenTheirScreens() {
        val main = launchMain()
        val home = main.page<HomeOldFragment>()
        // launchMain returns with the activity up, but the home sections are added later, so the
        // test waits for one.
        assertTrue(idleUntil { home.tree().any { it is CartoonContainerView } })
        // Sections are keyed by their heading text, so later lookups go by the title shown on
        // screen.
        val sections = home.tree().filterIsInstance<CartoonContainerView>()
            .associateBy { it.findViewById<TextView>(R.id.view_item_title).text.toString() }
        assertEquals(setOf("编辑推荐", "人气榜单", "猜你喜欢"), sections.keys)
        fun cartoons(title: String) = sections.getValue(title).findViewById<FlexboxLayout>(R.id.view_item_list).tree().filterIsInstance<CartoonItemView>()
        // 编辑推荐 starts with 4 cartoons in its flexbox.
        assertEquals(4, cartoons("编辑推荐").size)

        // "换一换" and a tab tap replace the section's cartoons.
        sections.getValue("编辑推荐").findViewById<View>(R.id.view_item_change).performClick()
        // After 换一换 the titles must equal the "changed" asset's list, in order.
        assertTrue(idleUntil { titles(cartoons("编辑推荐"), R.id.view_item_title) == stored("changed") })
        val tabs = sections.getValue("人气榜单").findViewById<RecyclerView>(R.id.view_item_tab)
        // tree() also lists nested views, so the filter keeps the direct children, one per tab.
        assertEquals(listOf("本周热门", "新作", "完结"), titles(tabs.tree().filter { it.parent === tabs }, R.id.item_tab_text))
        // Tapping the second tab, 新作, reloads 人气榜单 with the "categoryIndex" asset's titles.
        tabs.getChildAt(1).performClick()
        assertTrue(idleUntil { titles(cartoons("人气榜单"), R.id.view_item_title) == stored("categoryIndex") })

        sections.getValue("人气榜单").findViewById<View>(R.id.view_item_more).performClick()
        // The more link passes the section title as the "type" extra.
        assertEquals("人气榜单", opened(TypeBookActivity::class.java).getStringExtra("type"))
        cartoons("猜你喜欢")[2].performClick()
        // The third cartoon of 猜你喜欢 opens DetailActivity with that same book.
        assertEquals(titles(cartoons("猜你喜欢"), R.id.view_item_title)[2], opened(DetailActivity::class.java).bookTitle())
        // The banner's item_banner view opens the book 星河旅馆 from the app data.
        home.tree().filterIsInstance<CartoonBanner>().single().tree().first { it.id == R.id.item_banner }.performClick()
        assertEquals("星河旅馆", opened(DetailActivity::class.java).bookTitle())

        // The private-books image: the unlock screen below the unlock limit, the private books at it.
        val image = home.findViewById<RecyclerView>(R.id.recyclerView).tree().first { it.parent is RecyclerView && it.id == R.id.itemCover }
        image.performClick()
        opened(UnlockActivity::class.java)
        // Storing 6 as "current" reaches the unlock limit in the app data, so the same tap now
        // opens PrivateBookActivity.
        MmkvStore.putInt("current", 6)
        image.performClick()
        opened(PrivateBookActivity::class.java)
    }

    /** The home's own views rebound with data that lacks a part: tags, a section style, a banner size. */
    @Test
    fun homeViewsTakeDataWithoutTagsStyleOrBannerSize() {
        val home = launchMain().page<HomeOldFragment>()
        assertTrue(idleUntil { home.tree().any { it is CartoonContainerView } })
        val item = home.tree().filterIsInstance<CartoonItemView>().first()
        assertTrue(item.findViewById<TextView>(R.id.view_tags).text.isNotEmpty())
        item.bind(CartoonItem(title = "无标签"), 100, 0, 0) // a recycled view gets an item without tags
        // bind clears the tags text instead of keeping the previous item's.
        assertEquals("", item.findViewById<TextView>(R.id.view_tags).text.toString())
        val section = home.tree().filterIsInstance<CartoonContainerView>().first()
        // setTabs with a null second argument still gives one tab per title.
        section.setTabs(listOf("新作"), null)
        assertEquals(1, section.findViewById<RecyclerView>(R.id.view_item_tab).adapter!!.itemCount)
        val banner = home.tree().filterIsInstance<CartoonBanner>().single()
        val pager = banner.findViewById<View>(R.id.bannerPager)
        val height = pager.layoutParams.height
        banner.setBanners(listOf(Banners(width = "", height = "300")))
        // With an empty width the pager keeps the height it already had.
        assertEquals(height, pager.layoutParams.height)
    }

    /** Either row reloads the grid; only 全部 + 最新 keeps the stored order. */
    @Test
    fun categoryAndSortRowsReloadTheGrid() {
        val main = launchMain()
        val page = main.page<CategoryFragment>()
        val grid = page.findViewById<RecyclerView>(R.id.recyclerView)
        fun shown() = titles(grid.tree().filterIsInstance<BookAlbum>(), R.id.bookTitle)
        // The grid is empty until the category page's tab is chosen.
        assertTrue(shown().isEmpty())
        main.tab(R.id.tab_category)
        val radios = page.tree().filterIsInstance<RadioButton>()
        // The radio buttons are the app data's categories followed by the two sort options, 最新 and
        // 人气.
        assertEquals(AppContext.instance.getAppJson().category!! + listOf("最新", "人气"), radios.map { it.text.toString() })
        // 全部 and 最新 start checked.
        assertEquals(listOf("全部", "最新"), radios.filter { it.isChecked }.map { it.text.toString() })
        val all = stored("all")
        assertTrue(idleUntil { shown() == all })

        radios.single { it.text == "人气" }.performClick()
        // 人气 shows the same books in another order: same count and same set, but a different
        // sequence.
        assertTrue(idleUntil { shown().size == all.size && shown() != all })
        assertEquals(all.toSet(), shown().toSet())
        radios.single { it.text == "最新" }.performClick()
        assertTrue(idleUntil { shown() == all })
        radios.single { it.text == "恋爱" }.performClick()
        // 恋爱 with 最新 also shows as many books as 全部 but in another order, so only 全部 with 最新 keeps
        // the stored order.
        assertTrue(idleUntil { shown().size == all.size && shown() != all })
        radios.single { it.text == "全部" }.performClick()
        assertTrue(idleUntil { shown() == all })

        grid.tree().filterIsInstance<BookAlbum>()[3].performClick()
        // The fourth book in the grid opens DetailActivity with that book.
        assertEquals(all[3], opened(DetailActivity::class.java).bookTitle())
    }

    /** The books read, newest first, refreshed as a book is read; the empty text before any; the recommendations. */
    @Test
    fun bookshelfListsTheBooksReadNewestFirst() {
        val main = launchMain()
        main.tab(R.id.tab_book)
        val page = main.page<BookshelfFragment>()
        val shelf = page.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows are direct children of the list that hold an itemTitle; other children are skipped.
        fun shown() = titles(shelf.tree().filter { it.parent === shelf && it.findViewById<View>(R.id.itemTitle) != null }, R.id.itemTitle)
        // The recommendations are ready once the flexbox holds one view per title in the "other"
        // asset.
        assertTrue(idleUntil { page.findViewById<FlexboxLayout>(R.id.viewFlexBox).childCount == stored("other").size })
        // With nothing read yet, the list shows the app data's bookEmpty text.
        assertEquals(AppContext.instance.getAppJson().bookEmpty, shelf.findViewById<TextView>(R.id.statusText)?.text?.toString())

        // What the detail screen does as a chapter opens: the shelf reloads on the "book" event.
        for (title in listOf("星河旅馆", "午夜食堂", "星河旅馆")) {
            BookManager.cacheBookRecord(Book(id = title, title = title))
            // The short sleep keeps the records' times apart, so the second read of 星河旅馆 is the
            // newest.
            Thread.sleep(5)
        }
        // Reading 星河旅馆 again moves it to the top without adding a second row.
        assertTrue(idleUntil { shown() == listOf("星河旅馆", "午夜食堂") })
        // The second row, 午夜食堂, opens DetailActivity with that book.
        shelf.getChildAt(1).performClick()
        assertEquals("午夜食堂", opened(DetailActivity::class.java).bookTitle())
    }

    @Test
    fun meShowsTheUserAndItsRowsAct() {
        val main = launchMain()
        main.tab(R.id.tab_my)
        val page = main.page<UserFragment>()
        val json = AppContext.instance.getAppJson()
        assertEquals("漫友(1001)", page.findViewById<TextView>(R.id.nickname).text.toString())
        assertEquals("v1.0.0", page.findViewById<TextView>(R.id.versionName).text.toString())
        // The avatar is set later than the text, so the test waits for a drawable.
        assertTrue(idleUntil { page.findViewById<ImageView>(R.id.avatar).drawable != null })
        // the stand-in's native ad shows in the ad area; its close mark reaches the dislike listener
        fun adTexts() = page.findViewById<View>(R.id.adExpress).tree().filterIsInstance<TextView>()
        assertTrue(idleUntil { adTexts().any { it.text == "Ad" } })
        app.common.util.Logger.setEnabled(true) // the listener only logs, and logging is on in debug builds alone
        // The close mark is the TextView whose text is " ×", leading space included.
        adTexts().first { it.text == " ×" }.performClick()
        assertTrue(ShadowLog.getLogs().any { it.msg == "Express：close" })

        page.findViewById<View>(R.id.btnCache).performClick()
        // Each row shows its own text from the app data: btnCache shows mine3 and btnVersion shows
        // mine4 as toasts, and btnVip opens AdVideoActivity.
        assertEquals(json.mine3, ShadowToast.getTextOfLatestToast())
        page.findViewById<View>(R.id.btnVersion).performClick()
        assertEquals(json.mine4, ShadowToast.getTextOfLatestToast())
        page.findViewById<View>(R.id.btnVip).performClick()
        opened(AdVideoActivity::class.java)
    }
}
