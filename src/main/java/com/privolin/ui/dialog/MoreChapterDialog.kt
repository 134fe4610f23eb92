/*
 * Centred dialog in which the user watches reward videos to unlock more chapters of one book.
 * showBook shows the dialog, then fills the subtitle, progress label, description and rounded
 * cover. Tapping unlock starts a video through AdManager. A valid outcome increments the book's
 * count in UserSession, then either closes the dialog and posts the "more" event once the limit is
 * reached, or refreshes the label. The bookId stored by showBook is the key for those counts.
 */
package com.privolin.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.common.ui.component.RoundImageView
import app.ads.AdManager
import app.ads.callback.AdCallback
import app.ads.callback.Outcome
import app.core.AppContext
import app.core.UserSession
import app.common.util.EventCenter
import app.common.util.ImageLoader
import app.common.util.ScreenUtils
import app.common.util.ToastUtils
import com.privolin.base.BaseDialog
import com.privolin.entity.Book
import com.zero.liquor.educate.R

class MoreChapterDialog(context: Context):BaseDialog(context),View.OnClickListener {

    /**
     * Set by showBook; a null book leaves it null, and it is still passed to the count methods.
     */
    var bookId:String?=null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_more_chapter
    }

    override fun initViews() {
        applyLayoutParams(Gravity.CENTER,ScreenUtils.dpToPx(84f))
        findViewById<View>(R.id.btnClose)?.setOnClickListener(this)
        findViewById<View>(R.id.btnUnlock)?.setOnClickListener(this)
    }

    fun showBook(book:Book?){
        super.show()
        bookId = book?.id
        val json = AppContext.instance.getAppJson()
        val subTitle  = findViewById<TextView>(R.id.subTitle)
        if (subTitle!=null){
          subTitle.setText(json.moreTitle)
        }
        val more = UserSession.getInstance().getMoreBookLimit()
        val unlock = findViewById<TextView>(R.id.btnUnlock)
        if (unlock!=null){
            // The template gets limit, current count, limit: with limit 3 and count 1 the
            // arguments are (3, 1, 3). A null moreStatus formats an empty string, leaving the
            // label blank.
            val format = String.format(json.moreStatus?:"",more,UserSession.getInstance().getMoreBookCount(book?.id),more)
            unlock.setText(format)
        }
        val describe  = findViewById<TextView>(R.id.describe)
        if (describe!=null){
            describe.setText(book?.describe)
        }
        val cover = findViewById<RoundImageView>(R.id.cover)
        cover?.setNeedRadiu(true)
        cover?.setRadiusInDip(6)
        if (cover!=null){
            ImageLoader.loadCenterInside(cover,book?.cover)
        }
    }

    override fun onClick(v: View?) {
        val id = v?.getId()
        if (id == R.id.btnUnlock){
            AdManager.startVideoActivity(getContext(),object : AdCallback() {
                override fun onOutcome(outcome: Outcome) {
                    if (outcome.isValid){
                        // The returned count feeds the label below instead of a fresh read.
                        val count = UserSession.getInstance().incrementMoreBookCount(bookId)
                        // Comparing with true treats a null result as not reached.
                        if (UserSession.getInstance().isMoreBookLimitReached(bookId)==true){
                            dismiss()
                            ToastUtils.showToast(AppContext.instance.getAppJson().moreSuccess)
                            // Posted after dismiss so other screens can refresh the book's
                            // unlocked state.
                            EventCenter.update("more")
                        }else{
                            val more = UserSession.getInstance().getMoreBookLimit()
                            val btn = findViewById<TextView>(R.id.btnUnlock)
                            if (btn!=null){
                                val format = String.format(AppContext.instance.getAppJson().moreStatus?:"",more,count,more)
                                btn.setText(format)
                            }
                        }
                    }else{
                        // An invalid outcome shows the configured error text and leaves the count
                        // unchanged.
                        ToastUtils.showToast(AppContext.instance.getConfig().superConfig1?.error)
                    }
                }

                override fun onAdClicked(atAdInfo: ATAdInfo?, activity: Activity?) {
                    super.onAdClicked(atAdInfo, activity)
                    // Shows the chapterMore tip over the ad's own activity when the ad is clicked.
                    ToastUtils.showWindowToast(activity,AppContext.instance.getConfig().tips?.chapterMore)
                }
            })
        }else if (id == R.id.btnClose){
            dismiss()
        }
    }
}
