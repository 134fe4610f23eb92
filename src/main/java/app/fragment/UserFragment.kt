/*
 * Builds the profile tab inside a pager. initView sizes the status bar spacer, fills labels from
 * getAppJson, shows the nickname with the user id, the version name and a circular avatar, and
 * wires three rows. The VIP row opens the video activity through AdManager, and the cache and
 * version rows only show toasts. An express ad is looked up and loaded the first time
 * onPageResumed reports position 3, and onDestroy releases it.
 */
package app.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ads.AdManager
import app.common.util.DeviceInfo
import app.common.util.ImageLoader
import app.common.util.ScreenUtils
import app.common.util.ToastUtils
import app.core.AppContext
import app.core.UserSession
import ui.base.BaseFragment
import com.privolin.ads.widgets.AdExpress
import com.zero.liquor.educate.R

class UserFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_user
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The spacer takes the status bar height, so the content below starts under the system
        // bar.
        requireView().findViewById<View>(R.id.statusBar).layoutParams.height =
            ScreenUtils.getStatusBarHeight()

        requireView().findViewById<TextView>(R.id.titleVip).text = AppContext.instance.getAppJson().mine1
        requireView().findViewById<TextView>(R.id.titleCache).text = AppContext.instance.getAppJson().mine2
        requireView().findViewById<TextView>(R.id.titleVersion).text = "版本"

        requireView().findViewById<ConstraintLayout>(R.id.btnVip).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.btnCache).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.btnVersion).setOnClickListener(this)

        // The nickname is followed by the id in brackets, e.g. nickname abc with id 1001 becomes
        // abc(1001).
        requireView().findViewById<TextView>(R.id.nickname).text = String.format("%s(%s)", UserSession.getInstance().getNickname(),UserSession.getInstance().getUserId())
        requireView().findViewById<TextView>(R.id.versionName)
            .setText("v${DeviceInfo.getVersionName()}")
        requireView().findViewById<ImageView>(R.id.avatar)
            .let { ImageLoader.loadCircle(it, UserSession.getInstance().getAvatar()) }

    }

    /**
     * Stays null until page 3 is first resumed, so it also records whether the ad was ever loaded.
     */
    var adExpress : AdExpress? = null

    override fun onPageResumed(position: Int) {
        super.onPageResumed(position)

        // Load the express ad only once, the first time page 3 is reached
        if (3 == position) {
            // Loaded once; later visits to page 3 keep the same ad.
            if (null == adExpress) {
                // The view is looked up lazily, which ties the load to the first visit to page 3
                // rather than to view creation.
                adExpress = requireView().findViewById(R.id.adExpress)
                adExpress?.loadExpressAd()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnVip -> {
                // Tapping the VIP row leaves this screen for the video activity, with null as the
                // second argument.
                AdManager.startVideoActivity(context,null)
            }

            R.id.btnCache -> {
                ToastUtils.showToast(AppContext.instance.getAppJson().mine3)
            }

            R.id.btnVersion -> {
                ToastUtils.showToast(AppContext.instance.getAppJson().mine4)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad only if it was loaded; null when page 3 was never reached.
        adExpress?.destroyNativeAd()
    }
}
