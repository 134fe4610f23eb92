/*
 * Base for screens. onCreate sets the layout from getLayoutId, makes the status bar transparent
 * and then calls initData, so subclasses supply those two methods. openChapter decides how a
 * tapped chapter is opened: another book list, free access, a user session, or a rewarded video.
 * It reports success through onChapterUnlocked, which subclasses override.
 */
package ui.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.ads.AdManager
import app.ads.callback.AdCallback
import app.ads.callback.Outcome
import app.common.util.BookManager
import app.common.util.ScreenUtils
import app.common.util.ToastUtils
import app.core.AppContext
import app.core.UserSession
import com.anythink.core.api.ATAdInfo
import com.privolin.entity.Book
import com.privolin.entity.Chapter
import com.privolin.ui.activity.MoreBookActivity
import com.google.gson.Gson

abstract class BaseActivity : AppCompatActivity() {
    val context: Context
        get() = this

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags as they
     * were. It then reassigns the attributes so the window applies them.
     */
    open fun setTranslucentStatus(on: Boolean) {
        val win = window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }

    fun openChapter(bookId: String?, chapter: Chapter?, book: Book?) {
        // Checks run in this order. A missing or category-1 chapter goes to MoreBookActivity with
        // the book as JSON. An already held chapter unlocks at once. A free chapter unlocks only
        // if addChapterId reports a change. While the session limit is not reached, scheduleUnlock
        // takes over. Only after all that is a rewarded video shown.
        if (chapter == null || chapter.itemCategory == 1) {
            val intent = Intent(this, MoreBookActivity::class.java)
            if (book != null) {
                intent.putExtra("book", Gson().toJson(book))
            }
            startActivity(intent)
            return
        }
        if (BookManager.containsChapter(bookId, chapter)) {
            onChapterUnlocked(bookId, chapter.chapterId)
            return
        }
        if (chapter.isFree()) {
            if (BookManager.addChapterId(bookId, chapter.chapterId)) {
                onChapterUnlocked(bookId, chapter.chapterId)
            }
            return
        }
        if (!UserSession.getInstance().isLimitReached()) {
            UserSession.getInstance().scheduleUnlock(this, 0)
            return
        }
        AppContext.instance.onEventWithValue("cartoon", "click")
        AdManager.startVideoActivity(context, object : AdCallback() {
            override fun onOutcome(outcome: Outcome) {
                // A valid outcome saves the chapter and reports the book id, which must not be
                // null here. onChapterUnlocked runs only if the chapter was newly added. Otherwise
                // the configured video tip is shown.
                if (outcome.isValid) {
                    val added: Boolean = BookManager.addChapterId(bookId, chapter.chapterId)
                    AppContext.instance
                        .onEventWithValue("cartoon", bookId!!)
                    if (added) onChapterUnlocked(bookId, chapter.chapterId)
                } else ToastUtils.showToast(
                    AppContext.instance
                        .getAppJson().videoTips
                )
            }

            override fun onAdClicked(adInfo: ATAdInfo?, activity: Activity?) {
                super.onAdClicked(adInfo, activity)
                ToastUtils.showWindowToast(
                    activity,
                    AppContext.instance.getConfig().tips?.chapterTxt
                )
            }
        })
    }

    open fun onChapterUnlocked(bookId: String?, chapterId: String?) {}

    fun initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true)
        }
        // On Lollipop and above, the translucent flag set just before is cleared again. It is
        // replaced by a transparent, drawn status bar, with the layout extending under it. KitKat
        // keeps the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    fun setStatusBarMode(isLight: Boolean) {
        ScreenUtils.setStatusBarLightMode(this, isLight)
    }

    fun resetStatusBar() {
        if (ScreenUtils.hasBlackColorRes(this)) setStatusBarMode(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutId = getLayoutId()
        // A layout id of 0 skips setContentView, leaving the subclass to set its own content.
        if (layoutId != 0) setContentView(layoutId)
        initStatusBar()
        initData(savedInstanceState)
    }

    abstract fun initData(savedInstanceState: Bundle?)

    abstract fun getLayoutId(): Int
}
