/*
 * Shows the third VIP page: the app name, a scaled banner of four images and one unlock button,
 * with texts from superConfig3. initView wires the page, starts the banner and calls updateUi.
 * onVipUnlocked reruns updateUi after each unlock, to show the next tip and the remaining count,
 * or to show the success toast and finish once the limit is reached.
 */
package app.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.util.DeviceInfo
import app.common.util.ScreenUtils
import app.common.util.StringUtils
import app.common.util.ToastUtils
import app.core.AppContext
import app.core.UserSession
import com.privolin.ui.widgets.HandelImage
import com.privolin.ui.widgets.TextViewWithStroke
import com.zero.liquor.educate.R
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import app.common.util.CommonUtils.parseHtml

class VipUnlockFragment : VideoVipFragment(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.fragment_user3

    override fun initView(savedInstanceState: Bundle?) {
        if (AppContext.instance.isAdDisabled) {
            requireView().apply {
                findViewById<ImageView?>(R.id.btnClose)?.apply {
                    visibility = View.VISIBLE
                    setOnClickListener(this@VipUnlockFragment)
                }
            }
        }
        // 设置状态栏高度变量
        requireView().findViewById<View?>(R.id.statusBar)?.layoutParams?.height =
            ScreenUtils.getStatusBarHeight()
        requireView().findViewById<TextViewWithStroke>(R.id.app_name)?.run { text = DeviceInfo.getAppName() }
        // btnUnlock calls unlockVip through its own lambda, not through onClick.
        requireView().findViewById<View>(R.id.btnUnlock)?.setOnClickListener { unlockVip() }
        setupBanner()
        updateUi()
        scheduleAutoPlay()
    }

    override fun onVipUnlocked() {
        super.onVipUnlocked()
        updateUi()
    }

    private fun updateUi() {
        if (UserSession.getInstance().isLimitReached()) {
            requireView().findViewById<HandelImage>(R.id.handle1)?.reset();
            ToastUtils.showToast(AppContext.instance.getConfig().superConfig3?.success)
            activity?.finish()
        } else if (UserSession.getInstance().hasCurrent()) {
            // step cycles the three tips by unlock count: a current count of 1 gives index 0, 3
            // gives 2, and 4 wraps back to 0, so tips needs entries at each index reached from 0
            // to 2.
            val cur = UserSession.getInstance().getCurrentCount() - 1
            val step = cur % 3
            // remain fills the btn2 pattern; for example a total of 6 with 4 done shows 2.
            val remain = UserSession.getInstance().getTotalLimit() - UserSession.getInstance().getCurrentCount()
            requireView().findViewById<TextView?>(R.id.tips)?.run {
                text = AppContext.instance.getConfig().superConfig3?.tips?.get(step)
            }
            requireView().findViewById<TextView?>(R.id.btn_tv)?.apply {
                text = String.format(AppContext.instance.getConfig().superConfig3?.btn2!!,remain)
            }
        } else {
            requireView().findViewById<TextView?>(R.id.tips)?.run {
                // Before any unlock, the step1 text goes through parseHtml, while
                // btn1 is shown as it is.
                text = AppContext.instance.getConfig().superConfig3?.step1.parseHtml()
            }
            requireView().findViewById<TextView?>(R.id.btn_tv)?.apply {
                text = AppContext.instance.getConfig().superConfig3?.btn1
            }
        }
    }

    /**
     * Each banner item is a drawable resource id set on item_img; a null item leaves the image as
     * it was.
     */
    inner class BannerAdapter : BaseBannerAdapter<Int>() {
        override fun getLayoutId(viewType: Int): Int = R.layout.item_vip3_beauty
 
        override fun bindData(holder: BaseViewHolder<Int>, data: Int?, position: Int, total: Int) {
            data?.let { holder.findViewById<ImageView>(R.id.item_img).setImageResource(it) }
        }
    }
 
    /**
     * The page style and timings are set and the adapter attached before create, which builds the
     * pages from the four resource ids; interval and scroll duration are in milliseconds.
     */
    fun setupBanner() {
        val imageUrls = arrayListOf(
            R.mipmap.vip3_bg1,
            R.mipmap.vip3_bg2,
            R.mipmap.vip3_bg3,
            R.mipmap.vip3_bg4
        )
        val viewPager = requireView().findViewById<BannerViewPager<Int>?>(R.id.beauty_view)
        // 轮播参数设置
        viewPager?.setPageStyle(BannerViewPager.MULTI_PAGE_SCALE)
        viewPager?.setInterval(3000)
        viewPager?.setScrollDuration(600)
        viewPager?.setPageMargin(8)
        viewPager?.setAdapter(BannerAdapter())
        viewPager?.create(imageUrls)
    }
 
    override fun onClick(v: View?) {
        when (v?.id) {
            // btnClose gets this listener only when ads are disabled.
            R.id.btnClose,R.id.btnClose2 -> {
                activity?.finish()
            }
            R.id.btnUnlock -> {
                unlockVip()
            }
        }
    }
}
