/*
 * Runs the launch screen. It clears the user session, asks for phone-state permission on API 23 to
 * 28, then starts analytics and ads, fetches the OAID, checks hosts and loads user info, each step
 * started from the previous one's callback. Once user info arrives, a splash style is picked from
 * the online config and the local style list. Two seconds later MainActivity opens and this screen
 * finishes. A failed user-info load shows a blocking dialog whose dismissal retries that step.
 */
package com.privolin

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.ads.AdManager
import app.core.AppContext
import app.core.UserSession
import app.net.HostChecker
import app.net.UserRepository
import app.callback.Callback
import app.network.OaidFetcher
import ui.base.BaseActivity
import app.common.util.DeviceInfo
import app.common.util.Logger
import app.common.util.StringUtils
import app.common.util.ToastUtils
import com.privolin.entity.SuperConfigEh
import com.privolin.entity.UserInfo
import com.privolin.ui.activity.MainActivity
import com.player.VideoPlayer
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.listener.OnGetOaidListener
import com.zero.liquor.educate.R

/**
 * Implements OnGetOaidListener so it can hand itself to OaidFetcher and receive the result in
 * onGetOaid.
 */
class LoginActivity : BaseActivity(), OnGetOaidListener {
    /**
     * Null until playVideoAsset runs, which only splash positions 0 to 3 do, so the pause, resume
     * and release calls act on it only then.
     */
    private var videoPlayer: VideoPlayer? = null

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initData(savedInstanceState: Bundle?) {
        // 先清除所有之前的信息
        UserSession.getInstance().clearSession()

        // 权限申请
        val version = Build.VERSION.SDK_INT
        // READ_PHONE_STATE is requested only from API 23, where runtime permissions begin, up to
        // API 28. On every other version, or when the permission is already granted, SDK setup
        // starts at once.
        if (version >= Build.VERSION_CODES.M && version < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Request code 0 is not checked in onRequestPermissionsResult, so setup continues
                // there whatever the user answers.
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.READ_PHONE_STATE), 0
                )
            } else {
                initSdks()
            }
        } else {
            initSdks()
        }
    }

    /**
     * code picks the retry action run when the dialog is dismissed: 1 restarts the host check, 3
     * reloads user info, and any other value only shows a toast.
     */
    private fun showErrorDialog(code: Int, title: String, error: String) {
        Logger.logDebug("apiError-->,title:$title,error:$error")

        // A finishing activity should not show a dialog, so the error is only logged and no retry
        // is scheduled.
        if (isFinishing) {
            return
        }

        val errorDialog: AlertDialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(error)
            .setPositiveButton("重试",
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
            .setNegativeButton(null, null)
            .create()
        // With back and outside touches disabled, dismissal in the shown code comes from the retry
        // button, which then triggers the retry in onDismiss.
        errorDialog.setCancelable(false)
        errorDialog.setCanceledOnTouchOutside(false)
        errorDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                if (1 == code) {
                    // 重新调用下载接口
                    startDownload()
                } else if (3 == code) {
                    // 重新调用用户信息接口
                    loadUserInfo()
                } else {
                    ToastUtils.showToast("未知错误")
                }
            }
        })

        errorDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoPlayer?.release()
    }

    /**
     * The oaid value itself is not used; its arrival only moves the flow on to the host check, run
     * on the UI thread.
     */
    override fun onGetOaid(oaid: String?) {
        runOnUiThread { this@LoginActivity.startDownload() }
    }

    override fun onPause() {
        super.onPause()
        videoPlayer?.pause()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Ignores the grant results, so a denial does not stop the startup flow.
        initSdks()
    }

    override fun onResume() {
        super.onResume()
        videoPlayer?.resume()
    }

    /**
     * Fallback splash: the static start_bg1 background plus the icon view.
     */
    private fun showDefaultSplash() {
        findViewById<ImageView>(R.id.splash).setImageResource(R.mipmap.start_bg1)
        findViewById<View>(R.id.icon).visibility = View.VISIBLE
    }

    /**
     * Types 1 and 2 set their own background and white text. Type 3 clears the background with
     * resource 0. Other types leave ehBg untouched. When superConfigEh is null, the tips and
     * loading views get null text.
     */
    private fun showEhLayout(type: Int) {
        val splashConfigEh: SuperConfigEh? =
            AppContext.instance.getConfig().superConfigEh

        findViewById<View>(R.id.ehLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.ehTitle).setText(DeviceInfo.getAppName())
        findViewById<TextView>(R.id.ehTips).setText(splashConfigEh?.splashTitle)
        findViewById<TextView>(R.id.ehLoading).setText(splashConfigEh?.splashLoading)
        when (type) {
            1 -> {
                findViewById<ImageView>(R.id.ehBg).setImageResource(R.mipmap.eh1)
                findViewById<TextView>(R.id.ehTitle).setTextColor(android.graphics.Color.WHITE)
                findViewById<TextView>(R.id.ehTips).setTextColor(android.graphics.Color.WHITE)
                findViewById<TextView>(R.id.ehLoading).setTextColor(android.graphics.Color.WHITE)
            }

            2 -> {
                findViewById<ImageView>(R.id.ehBg).setImageResource(R.mipmap.eh2)
                findViewById<TextView>(R.id.ehTitle).setTextColor(android.graphics.Color.WHITE)
                findViewById<TextView>(R.id.ehTips).setTextColor(android.graphics.Color.WHITE)
                findViewById<TextView>(R.id.ehLoading).setTextColor(android.graphics.Color.WHITE)
            }

            3 -> {
                findViewById<ImageView>(R.id.ehBg).setImageResource(0)
            }

            else -> {}
        }
    }

    private fun initSdks() {
        // Initialises Umeng for a phone device. The app key comes from the app JSON, the site id
        // serves as the channel, and no push secret is given.
        UMConfigure.init(
            AppContext.instance.context,
            AppContext.instance.getAppJson().umKey,
            DeviceInfo.getSiteId(),
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )


        AdManager.initSdk(AppContext.instance.context)
        //初始化后立即预加载激励广告
        AdManager.preloadRewardVideo(this)

        // Reports the first configured umApp event; when the list is null the event passed is
        // null.
        AppContext.instance.onEvent(AppContext.instance.getAppJson().umApp?.get(0))

        val fetcher = OaidFetcher()
        // This activity is the listener, so the fetched result arrives in onGetOaid.
        fetcher.requestOaid(context, this)
    }

    private fun startDownload() {
        // onResult ignores isSuccess, so user info loads on the main thread whether or not the
        // host check succeeded.
        val checker = HostChecker(object : HostChecker.HostCheckListener {
            override fun onResult(isSuccess: Boolean) {
                Handler(Looper.getMainLooper()).post(Runnable { loadUserInfo() })
            }

            override fun onProgress(length: Int, currentIndex: Int) {
                Logger.logDebug("onHostProgress-->length：" + length + "，currentIndex：" + currentIndex)
            }
        })
        checker.start()
    }

    private fun loadUserInfo() {
        // Errors open the blocking dialog with code 3, so dismissing it repeats this same call;
        // success moves on to choosing the splash.
        UserRepository.loadUserInfo(object : Callback<UserInfo?> {
            override fun onError(code: Int, msg: String) {
                showErrorDialog(3, "初始失败", String.format("code：%s，msg：%s", code, msg))
            }

            override fun onSuccess(data: UserInfo?) {
                applySplashConfig()
            }
        })
    }

    private fun showIconImage(resId: Int) {
        val icon = findViewById<ImageView>(R.id.icon)
        icon.visibility = View.VISIBLE
        icon.setImageResource(resId)
    }

    /**
     * Plays a file from assets, looping and muted. openFd throws if the asset is missing or stored
     * compressed.
     */
    private fun playVideoAsset(assetName: String) {
        this.videoPlayer = findViewById(R.id.videoView)
        this.videoPlayer?.visibility = View.VISIBLE
        this.videoPlayer?.setLoop(true)
        this.videoPlayer?.setSoundMute(true)
        val assetFileDescriptor = this.resources.getAssets().openFd(assetName)
        this.videoPlayer?.setDataSource(assetFileDescriptor)
        this.videoPlayer?.start()
    }

    private fun applySplashConfig() {
        // A themed splash is chosen only when the total limit is positive and startup_page_conf is
        // non-empty; otherwise the default splash shows.
        val startupPageConf = UserSession.getInstance().getOnlineConfig().startup_page_conf
        if (UserSession.getInstance().getTotalLimit() > 0 && StringUtils.isNotEmpty(
                startupPageConf
            )
        ) {
            val startStyle = AppContext.instance.getConfig().startStyle

            // indexOf
            var pos: Int = -1
            // pos becomes the index of startupPageConf in startStyle, or stays -1 when it is
            // absent or the list is null. For example, with startStyle [a, b, c] and conf c, pos
            // is 2, so splash3.mp4 plays with start_logo3.
            if (startStyle != null) {
                for (i in startStyle.indices) {
                    if (StringUtils.equalsSafe(startStyle[i], startupPageConf)) {
                        pos = i
                        break
                    }
                }
            }

            // Positions 0 to 3 play a video with a logo, 4 to 7 use static images, and 8 to 10
            // show the eh layout with types 1 to 3.
            when (pos) {
                0 -> {
                    playVideoAsset("splash1.mp4")
                    showIconImage(R.mipmap.start_logo1)
                }

                1 -> {
                    playVideoAsset("splash2.mp4")
                    showIconImage(R.mipmap.start_logo2)
                }

                2 -> {
                    playVideoAsset("splash3.mp4")
                    showIconImage(R.mipmap.start_logo3)
                }

                3 -> {
                    playVideoAsset("splash4.mp4")
                    showIconImage(R.mipmap.start_logo3)
                }

                4 -> {
                    showDefaultSplash()
                }

                5 -> {
                    findViewById<ImageView>(R.id.splash).setImageResource(R.mipmap.start_bg)
                }

                6 -> {
                    findViewById<ImageView>(R.id.splash).setImageResource(R.mipmap.splash_wa)
                }

                7 -> {
                    findViewById<ImageView>(R.id.splash).setImageResource(R.mipmap.splash_jiong)
                }

                8 -> {
                    showEhLayout(1)
                }

                9 -> {
                    showEhLayout(2)
                }

                10 -> {
                    showEhLayout(3)
                }

                else -> {
                    // With no matching position, product_type is compared with startTag entries 0
                    // to 3 in turn. The first match picks start_bg, splash_wa, eh layout type 1 or
                    // splash_jiong. No match, or an empty product_type, falls back to the default
                    // splash.
                    val productType =
                        UserSession.getInstance().getOnlineConfig().product_type
                    if (StringUtils.isNotEmpty(productType)) {
                        val startTag = AppContext.instance.getConfig().startTag
                        if (StringUtils.equalsSafe(startTag?.get(0), productType)) findViewById<ImageView>(
                            R.id.splash
                        ).setImageResource(R.mipmap.start_bg)
                        else if (StringUtils.equalsSafe(
                                startTag?.get(1), productType
                            )
                        ) findViewById<ImageView>(R.id.splash).setImageResource(R.mipmap.splash_wa)
                        else if (StringUtils.equalsSafe(
                                startTag?.get(2), productType
                            )
                        ) showEhLayout(1)
                        else if (StringUtils.equalsSafe(
                                startTag?.get(3), productType
                            )
                        ) findViewById<ImageView>(R.id.splash).setImageResource(R.mipmap.splash_jiong)
                        else showDefaultSplash()
                    } else showDefaultSplash()
                }
            }
        } else {
            showDefaultSplash()
        }

        // Runs after every branch: 2000 ms after the splash is set, MainActivity opens and finish
        // removes this screen from the back stack.
        findViewById<View>(R.id.bg).postDelayed(Runnable {
            startActivity(
                Intent(
                    this@LoginActivity, MainActivity::class.java
                )
            )
            finish()
        }, 2000)
    }
}
