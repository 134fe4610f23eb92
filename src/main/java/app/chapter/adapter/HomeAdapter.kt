/*
 * Builds the home feed from CartoonIndexItem entries, each of which carries its own item type.
 * Types 1, 2 and 3 share one comics-section layout and differ only in how CartoonContainerView is
 * filled. Type 7 is a banner, type 8 is an image entry to the private-book screen, and type 0 has
 * a placeholder layout that convert never binds.
 */
package app.chapter.adapter

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import app.core.AppContext
import app.core.UserSession
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privolin.entity.CartoonIndexItem
import com.privolin.ui.activity.PrivateBookActivity
import com.privolin.ui.widgets.CartoonBanner
import com.privolin.ui.widgets.CartoonContainerView
import com.zero.liquor.educate.R

/**
 * 小说漫画首页适配
 */
class HomeAdapter : BaseMultiItemQuickAdapter<CartoonIndexItem, BaseViewHolder>() {

    init {
        addItemType(0, R.layout.item_home_unknown)
        addItemType(1, R.layout.item_home_cartoons)
        addItemType(2, R.layout.item_home_cartoons)
        addItemType(3, R.layout.item_home_cartoons)
        addItemType(7, R.layout.index_home_banner)
        addItemType(8, R.layout.item_home_image)
    }

    /**
     * item_home_image : 点击进入专属书籍
     */
    private fun bindImageAd(holder: BaseViewHolder, item: CartoonIndexItem) {
        // The image is a fixed resource; none of the item's fields are read here.
        holder.getView<ImageView>(R.id.itemCover).setImageResource(R.mipmap.home_bx)
        holder.itemView.setOnClickListener {
            // This event is recorded on every tap, before the check below.
            AppContext.instance.onEventWithValue("private", "click")

            // While isLimitReached returns false, the tap goes to scheduleUnlock with 0. Only once
            // it returns true does the tap open PrivateBookActivity directly.
            if(!UserSession.getInstance().isLimitReached())
                UserSession.getInstance().scheduleUnlock(context,0)
            else
                startPrivateBook(it.context)
        }
    }

    private fun startPrivateBook(context: Context) {
        // Uses the tapped view's context, which the click handler passes in.
        context.startActivity(Intent(context,PrivateBookActivity::class.java))
    }


    /**
     * ［banner type : 7］
     */
    private fun bindBanner(holder: BaseViewHolder, item: CartoonIndexItem) {
        holder.getView<CartoonBanner>(R.id.itemBanner).setBanners(item.banners)
    }



    /**
     * ［Cartoons(without Categories)］type : 3
     */
    private fun bindCartoons(holder: BaseViewHolder, item: CartoonIndexItem) {
        val cartoonView = holder.getView<CartoonContainerView>(R.id.item_cartoons_view)
        cartoonView.setData(item,0,3)
    }

    /**
     * ［Cartoons(with Categories)］type : 2
     */
    private fun bindCartoonsWithCategories(holder: BaseViewHolder, item: CartoonIndexItem) {
        val cartoonView = holder.getView<CartoonContainerView>(R.id.item_cartoons_view)
        cartoonView.setData(item,0,3)
        // Same data call as type 3, plus tabs built from the item's categorys and style.
        cartoonView.setTabs(item.categorys , item.style)
    }

    /**
     * ［Top Cartoons(without Categories)］type : 1
     */
    private fun bindCartoonsTop(holder: BaseViewHolder, item: CartoonIndexItem) {
        val cartoonView = holder.getView<CartoonContainerView>(R.id.item_cartoons_view)
        // Type 1 passes 1 and 2, where types 2 and 3 pass 0 and 3.
        cartoonView.setData(item,1,2)
    }

    override fun convert(holder: BaseViewHolder, item: CartoonIndexItem) {
        /**
         * 项目类型 1, 2, 3 : 漫画板块
         * 项目类型 7 : banner
         * 项目类型 8 : 专属书籍入口图片
         */
        when (holder.itemViewType) {
            7 -> { bindBanner(holder, item) }
            2 -> { bindCartoonsWithCategories(holder, item) }
            3 -> { bindCartoons(holder, item) }
            1 -> { bindCartoonsTop(holder, item) }
            8 -> { bindImageAd(holder, item) }
        }
    }

}
