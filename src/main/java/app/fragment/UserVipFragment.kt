/*
 * Builds a VIP page on top of VideoVipFragment. initView fills the header, connects the close
 * button and the two step views to onClick, and shows the VIP cover. The cover is loaded as a
 * bitmap for GIFs, as a drawable for images, or played through showVideo otherwise. initView then
 * calls update and scheduleAutoPlay. After each successful unlock, onVipUnlocked runs update
 * again. Once UserSession reports that the limit is reached, update shows the success text,
 * reports the event and finishes the activity.
 */
package app.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.util.CommonUtils
import app.common.util.DeviceInfo
import app.common.util.ImageLoader
import app.common.util.ScreenUtils
import app.common.util.ToastUtils
import app.core.AppContext
import app.core.UserSession
import app.net.UserRepository
import com.privolin.ui.widgets.UserController
import com.player.VideoPlayer
import com.zero.liquor.educate.R
import app.common.util.CommonUtils.isGif
import app.common.util.CommonUtils.isImage

class UserVipFragment : VideoVipFragment(), View.OnClickListener {
    private fun update() {
        view?.findViewById<UserController?>(R.id.controller)?.update()
        // update also runs from initView, so a session that has already reached its limit closes
        // the page as soon as it opens.
        if (UserSession.getInstance().isLimitReached()) {
            val superConfig1 = AppContext.instance.getConfig().superConfig1
            ToastUtils.showToast(superConfig1?.success)
            UserRepository.reportEvent()
            getActivity()?.finish()
        }
    }


    override fun getLayoutId(): Int {
       return R.layout.fragment_user1
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The close button is made visible and clickable only when ads are disabled; otherwise it
        // keeps its layout state.
        if (AppContext.instance.isAdDisabled) {
            requireView().findViewById<View>(R.id.btnClose)?.setVisibility(View.VISIBLE)
            requireView().findViewById<View>(R.id.btnClose)?.setOnClickListener(this)
        }
        // The spacer is given the status bar's height so the content below starts under the status
        // bar.
        requireView().findViewById<View>(R.id.statusBar)?.getLayoutParams()?.height = ScreenUtils.getStatusBarHeight()
        requireView().findViewById<TextView>(R.id.userTitle)?.setText(DeviceInfo.getAppName())
        requireView().findViewById<ImageView>(R.id.userLogo)?.setImageResource(R.mipmap.user_logo)
        requireView().findViewById<View>(R.id.step1)?.setOnClickListener(this)
        requireView().findViewById<View>(R.id.step2)?.setOnClickListener(this)
        var vipCover: String? = UserSession.getInstance().getOnlineConfig().vip_cover
        if (!TextUtils.isEmpty(vipCover)) {
            if (vipCover.isGif()) {
                ImageLoader.loadAsBitmap(requireView().findViewById<ImageView>(R.id.video_cover), vipCover)
            } else if (vipCover.isImage()) {
                ImageLoader.loadDrawable(requireView().findViewById<ImageView>(R.id.video_cover), vipCover)
            } else {
                showVideo(requireView().findViewById<VideoPlayer>(R.id.videoView), vipCover)
            }
        } else {
            // This fallback path does not start with "http", so showVideo opens it as a file from
            // the app's assets.
            vipCover = "style1.mp4"
            showVideo(requireView().findViewById<VideoPlayer>(R.id.videoView), vipCover)
        }
        update()
        scheduleAutoPlay()
    }

    /**
     * Runs after the base class has counted a valid unlock, so update sees the new count.
     */
    override fun onVipUnlocked() {
        super.onVipUnlocked()
        update()
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.btnClose) {
            getActivity()?.finish()
        } else if (id != null && (R.id.step1..R.id.step2).contains(id)) {
            // Any id in the range from step1 to step2 starts the unlock
            unlockVip()
        }
    }
}
