/*
 * Loads the user and sends event reports through ApiService, subscribing on the IO scheduler and
 * delivering results on the main thread. Without a stored API host it skips the network: loading
 * falls back to a locally built guest user, and reporting fails with the app JSON's apiError
 * message.
 */
package app.net

import app.callback.Callback
import app.dialog.base.ResultObserver
import app.core.AppContext
import app.core.UserSession
import app.network.RetrofitFactory
import com.privolin.entity.Report
import com.privolin.entity.UserInfo
import com.privolin.net.entity.ResultData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object UserRepository {
    fun loadUserInfo(callback: Callback<UserInfo?>?) {
        // No host means no server to call, so the guest user is built and handed back as a
        // success.
        if (ApiHost.getInstance().isHostSet().not()) {
            val info = UserSession.getInstance().createGuestUser()
            callback?.onSuccess(info)
        } else {
            RetrofitFactory.createDefaultRetrofit()
                .create(ApiService::class.java)
                .guestLogin("0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UserInfoCallback(callback))
        }
    }

    /**
     * The defaults report "receive_vip" with ecpm 0.0 and report_data 2; a null ecpm or reportData
     * is sent as an empty string.
     */
    fun reportEvent(eventName: String? = "receive_vip", ecpm: Double? = 0.0, reportData: Int? = 2, callback: Callback<Report?>? = null) {
        if (ApiHost.getInstance().isHostSet().not()) {
            callback?.onError(0, AppContext.instance.getAppJson().apiError!!)
        } else {
            RetrofitFactory.createDefaultRetrofit()
                .create(ApiService::class.java)
                .reportData(eventName, ecpm?.toString() ?: "", reportData?.toString() ?: "", "9")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReportCallback(callback))
        }
    }

    private class UserInfoCallback(private val callback: Callback<UserInfo?>?) : ResultObserver<UserInfo?>() {
        /**
         * A failed server result still reaches the caller as a success, carrying the locally built
         * guest user instead of server data.
         */
        override fun onFailure(response: ResultData<UserInfo?>) {
            val info = UserSession.getInstance().createGuestUser()
            callback?.onSuccess(info)
        }

        override fun onSuccess(response: ResultData<UserInfo?>) {
            // The session is saved before the callback, so the caller sees it already updated; if
            // data is null, saveUserInfo stores nothing and the caller receives null.
            UserSession.getInstance().saveUserInfo(response.data)
            callback?.onSuccess(response.data)
        }
    }

    private class ReportCallback(private val callback: Callback<Report?>?) : ResultObserver<Report?>() {
        override fun onFailure(response: ResultData<Report?>) {
            callback?.onError(response.code, response.error())
        }

        override fun onSuccess(response: ResultData<Report?>) {
            callback?.onSuccess(response.data)
        }
    }
}
