/*
 * An image carousel of banners built on `BannerViewPager`. `setBanners` sets the pager height from
 * the first banner and installs the page adapter and the click handler. It then styles the
 * indicator and finally hands the list to `create`. A null or empty list returns before any of
 * this, so the pager is never set up. The inner adapter inflates one item layout per page and
 * loads that banner's image into it.
 */
package com.privolin.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.privolin.entity.Banners
import com.zero.liquor.educate.R
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import app.common.util.BookManager
import app.common.util.CommonUtils
import app.common.util.ImageLoader
import app.common.util.ScreenUtils
import app.common.util.CommonUtils.parseIntOrZero

class CartoonBanner : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_index_banner, this)
    }

    fun setBanners(banners: List<Banners>?) {
        // Returning here also means no adapter is set, so an empty list shows nothing new.
        if (banners.isNullOrEmpty()) {
            return
        }
        // Height keeps the first banner's aspect ratio across the full screen width. For example,
        // 1080 * 400 / 750 = 576. A width that parses to zero keeps the layout's height.
        val bannerPager = findViewById<BannerViewPager<Banners>>(R.id.bannerPager)
        val bannerWidth = banners[0].width.parseIntOrZero()
        val bannerHeight = if (bannerWidth == 0) bannerPager.layoutParams.height else
            ScreenUtils.getScreenWidth() * banners[0].height.parseIntOrZero() / bannerWidth
        bannerPager.layoutParams.height = bannerHeight
        //设置适配器
        bannerPager.setAdapter(BannerAdapter())
        //设置点击事件
        bannerPager.setOnPageClickListener { _, position ->
            BookManager.openDetailFromBanner(context, banners[position], null)
        }
        bannerPager.setIndicatorSliderWidth(
            ScreenUtils.dpToPx( 5f)
        )
        // The indicator gets two colors: white first, then the app's style color.
        bannerPager.setIndicatorSliderColor(
            ContextCompat.getColor(context, com.kwad.sdk.R.color.white),
            ContextCompat.getColor(context, R.color.style)
        )
        //设置数据
        bannerPager.create(banners)
    }

    /**
     * For each page it inflates `item_banner_view` and loads `img_url` into `item_banner`.
     */
    private inner class BannerAdapter : BaseBannerAdapter<Banners>() {
        override fun bindData(
            holder: BaseViewHolder<Banners>,
            data: Banners,
            position: Int,
            size: Int
        ) {
            val bannerImage = holder.findViewById<ImageView>(R.id.item_banner)
            ImageLoader.loadImage(bannerImage, data.img_url)
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_banner_view
        }

    }
}
