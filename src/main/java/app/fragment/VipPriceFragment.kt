/*
 * Builds a VIP purchase page from the remote superConfig2 texts and the signed-in user's profile,
 * then lets the user pick one of three plans and start an unlock. initView fills the labels once,
 * marks the first plan selected and wires the clicks. The three companion selectPlan functions
 * keep one plan view selected and rewrite both button captions with that plan's price. Both unlock
 * buttons go through onClick to the inherited unlockVip, and each unlock callback reruns updateUi,
 * which picks a page state from the session counters: limit reached, unlock in progress with a
 * video, or not yet started.
 */
package app.fragment

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.common.util.ImageLoader
import app.common.util.ScreenUtils
import app.common.util.ToastUtils
import app.core.AppContext
import app.core.UserSession
import com.privolin.entity.SuperConfig2
import com.privolin.ui.widgets.HandelImage
import com.player.VideoPlayer
import com.zero.liquor.educate.R

class VipPriceFragment : VideoVipFragment(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.fragment_user2

    override fun initView(savedInstanceState: Bundle?) {
        // The close button stays at its layout default unless ads are disabled; only then is it
        // made visible and routed to onClick, which finishes the host activity.
        if (AppContext.instance.isAdDisabled) {
            requireView().apply {
                findViewById<View?>(R.id.btnClose)?.apply {
                    visibility = View.VISIBLE
                    setOnClickListener(this@VipPriceFragment)
                }
            }
        }
        // 设置状态栏高度变量
        requireView().findViewById<View?>(R.id.statusBar)?.layoutParams?.height =
            ScreenUtils.getStatusBarHeight()
        // 加载用户信息
        requireView().findViewById<ImageView?>(R.id.avatar)?.apply {
            ImageLoader.loadRounded(this@apply, UserSession.getInstance().getAvatar())
        }
        requireView().findViewById<TextView>(R.id.user_name)?.run { text = "${UserSession.getInstance().getNickname()}" }
        requireView().findViewById<TextView>(R.id.user_id)?.run { text = "ID: " + UserSession.getInstance().getUserId() }
        
        // config is nullable, and every label below reads it through safe calls, so a missing
        // superConfig2 does not throw while the texts are set.
        val config = AppContext.instance.getConfig().superConfig2
        
        // 初始化文案
        requireView().findViewById<TextView>(R.id.tag1)?.run { text = config?.tag1 }
        requireView().findViewById<TextView>(R.id.tag2)?.run { text = config?.tag2 }
        requireView().findViewById<TextView>(R.id.tag3)?.run { text = config?.tag3 }
        requireView().findViewById<TextView>(R.id.tag4)?.run { text = config?.tag4 }
        requireView().findViewById<TextView>(R.id.tv_tips)?.run { text = config?.tips1 }
        requireView().findViewById<TextView>(R.id.tv_label1)?.run { text = config?.label1 }
        requireView().findViewById<TextView>(R.id.label2)?.run { text = config?.label2 }
        requireView().findViewById<TextView>(R.id.item2_title)?.run { text = config?.half }
        requireView().findViewById<TextView>(R.id.item3_title)?.run { text = config?.year }
        
        // 原价显示
        val oPrice1 = requireView().findViewById<TextView>(R.id.oprice1)
        val oPrice2 = requireView().findViewById<TextView>(R.id.oprice2)
        val oPrice3 = requireView().findViewById<TextView>(R.id.oprice3)
        
        // oprice is used as a format pattern that takes one integer; the fixed prices 38, 99 and
        // 199 are the same ones selectPlan1, selectPlan2 and selectPlan3 write into the button
        // captions.
        oPrice1?.text = String.format(config?.oprice ?: "", 38)
        oPrice2?.text = String.format(config?.oprice ?: "", 99)
        oPrice3?.text = String.format(config?.oprice ?: "", 199)
        
        // 设置删除线
        oPrice1?.paintFlags = oPrice1!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        oPrice2?.paintFlags = oPrice2!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        oPrice3?.paintFlags = oPrice3!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        requireView().findViewById<TextView>(R.id.btn_tv1)?.run { text = config?.free }
        requireView().findViewById<TextView>(R.id.btn_tv3)?.run { text = config?.free }
        // Both captions start with 38 because item1 is the plan marked selected below, so the
        // first render matches what selectPlan1 would write.
        requireView().findViewById<TextView>(R.id.btn_tv2)?.let {
             it.text = String.format(config?.tips2 ?: "", 38)
        }
        requireView().findViewById<TextView>(R.id.btn_tv4)?.let {
             it.text = String.format(config?.tips2 ?: "", 38)
        }
        requireView().findViewById<TextView>(R.id.btn_get)?.run { text = config?.btn }
        
        // VIP 项目选择变量
        val item1 = requireView().findViewById<View>(R.id.item1)
        val item2 = requireView().findViewById<View>(R.id.item2)
        val item3 = requireView().findViewById<View>(R.id.item3)
        // item1 starts selected; each click handler then selects its own item and clears the other
        // two.
        item1?.isSelected = true
        item1?.setOnClickListener {
            selectPlan1(item1, item2, item3, this@VipPriceFragment, config, it)
        }
        item2?.setOnClickListener {
            selectPlan2(item1, item2, item3, this@VipPriceFragment, config, it)
        }
        item3?.setOnClickListener {
            selectPlan3(item1, item2, item3, this@VipPriceFragment, config, it)
        }
        // btn and btn2 share one listener, and onClick sends both to unlockVip.
        requireView().findViewById<View>(R.id.btn)?.setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn2)?.setOnClickListener(this)
        // updateUi runs after the labels are filled and can finish the activity at once when the
        // session limit is already reached.
        updateUi()
        scheduleAutoPlay()
    }

    /**
     * super runs first, then updateUi rereads the session counters so the page moves to the state
     * for the new count, or closes.
     */
    override fun onVipUnlocked() {
        super.onVipUnlocked()
        updateUi()
    }

    /**
     * Chooses one of three states in priority order: a reached limit wins over an unlock in
     * progress, which wins over the untouched state; only the first branch ends the activity.
     */
    private fun updateUi() {
        // With the limit reached, both handle images are reset, the success text from superConfig2
        // is shown as a toast and the host activity is finished.
        if (UserSession.getInstance().isLimitReached()) {
            requireView().findViewById<HandelImage>(R.id.handle1)?.reset();
            requireView().findViewById<HandelImage>(R.id.handle2)?.reset();
            ToastUtils.showToast(AppContext.instance.getConfig().superConfig2?.success)
            activity?.finish()
        } else if (UserSession.getInstance().hasCurrent()) {
            requireView().findViewById<HandelImage>(R.id.handle1)?.reset();
            requireView().findViewById<HandelImage>(R.id.handle2)?.setImageResource(R.mipmap.handle)
            requireView().findViewById<View>(R.id.status1)?.apply {
                visibility = View.GONE
            }
            requireView().findViewById<View>(R.id.head_bg)?.apply {
                visibility = View.GONE
            }
            requireView().findViewById<View>(R.id.status2)?.apply {
                visibility = View.VISIBLE
            }
            // 设置文本颜色为白色
            val white = ContextCompat.getColor(
                getHostActivity()!!,
                com.kwad.sdk.R.color.white
            )
            requireView().findViewById<TextView?>(R.id.user_name)?.setTextColor(white)
            requireView().findViewById<TextView?>(R.id.user_id)?.setTextColor(white)
            requireView().findViewById<TextView?>(R.id.tag1)?.setTextColor(white)
            requireView().findViewById<TextView?>(R.id.tag2)?.setTextColor(white)
            requireView().findViewById<TextView?>(R.id.tag3)?.setTextColor(white)
            requireView().findViewById<TextView?>(R.id.tag4)?.setTextColor(white)
            requireView().findViewById<TextView?>(R.id.tv_tips)?.run {
                setTextColor(Color.parseColor("#99FFFFFF"))
                setBackgroundResource(R.drawable.bg_vip_tips2)
            }
            // remain is the number of unlocks still to go; a total of 5 with a current count of 2
            // gives 3, which fills the unlock pattern in btn2_tv.
            val remain = UserSession.getInstance().getTotalLimit() - UserSession.getInstance().getCurrentCount()
            requireView().findViewById<TextView?>(R.id.btn2_tv)?.apply {
                text = String.format(AppContext.instance.getConfig().superConfig2?.unlock!!,remain)
            }
            // The video mask is made visible before the inherited showVideo plays style1.mp4 in
            // videoView.
            requireView().findViewById<View>(R.id.video_mask)?.run {
                visibility = View.VISIBLE
            }
            // 播放视频
            showVideo(requireView().findViewById<VideoPlayer>(R.id.videoView), "style1.mp4")
        }
        else {
            // No unlock yet: status1 and head_bg are shown and status2 hidden; handle2 and the
            // text colors are left as they are.
            requireView().findViewById<HandelImage>(R.id.handle1)?.setImageResource(R.mipmap.handle)
            requireView().findViewById<View>(R.id.status1)?.apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<View>(R.id.head_bg)?.apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<View>(R.id.status2)?.apply {
                visibility = View.GONE
            }
        }
    }
 
    /**
     * btnClose only gets this listener when ads are disabled, while btn and btn2 always get it.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnClose -> {
                activity?.finish()
            }
            R.id.btn,R.id.btn2 -> {
                unlockVip()
            }
        }
    }
 
    companion object {
        /**
         * Each selectPlan function has the same steps with its own price: select its item, clear
         * the other two, and format tips2 with 38, 99 or 199 into both btn_tv2 and btn_tv4.
         * fragment must still have a view, since requireView throws otherwise.
         */
        fun selectPlan1(item1: View, item2: View, item3: View, fragment: VipPriceFragment, config: SuperConfig2?, it: View?) {
            item1.isSelected = true
            item2.isSelected = false
            item3.isSelected = false
            val originalPrice = 38
            fragment.requireView().findViewById<TextView?>(R.id.btn_tv2)?.apply {
                text = String.format(config?.tips2 ?: "", originalPrice)
            }
            fragment.requireView().findViewById<TextView?>(R.id.btn_tv4)?.apply {
                text = String.format(config?.tips2 ?: "", originalPrice)
            }
        }
 
        /**
         * Same steps as selectPlan1, with the second item selected and 99 written into both
         * captions.
         */
        fun selectPlan2(item1: View, item2: View, item3: View, fragment: VipPriceFragment, config: SuperConfig2?, it: View?) {
            item1.isSelected = false
            item2.isSelected = true
            item3.isSelected = false
            val originalPrice = 99
            fragment.requireView().findViewById<TextView?>(R.id.btn_tv2)?.apply {
                text = String.format(config?.tips2 ?: "", originalPrice)
            }
            fragment.requireView().findViewById<TextView?>(R.id.btn_tv4)?.apply {
                text = String.format(config?.tips2 ?: "", originalPrice)
            }
        }
 
        /**
         * Same steps as selectPlan1, with the third item selected and 199 written into both
         * captions.
         */
        fun selectPlan3(item1: View, item2: View, item3: View, fragment: VipPriceFragment, config: SuperConfig2?, it: View?) {
            item1.isSelected = false
            item2.isSelected = false
            item3.isSelected = true
            val originalPrice = 199
            fragment.requireView().findViewById<TextView?>(R.id.btn_tv2)?.apply {
                text = String.format(config?.tips2 ?: "", originalPrice)
            }
            fragment.requireView().findViewById<TextView?>(R.id.btn_tv4)?.apply {
                text = String.format(config?.tips2 ?: "", originalPrice)
            }
        }
    }
}
