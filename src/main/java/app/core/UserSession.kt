/*
 * Keeps the user's identity, token and server-supplied config in memory, backed by MmkvStore,
 * along with stored counters that decide whether the unlock screen may be shown. Getters fill the
 * in-memory fields from the store on first use, and the save paths write both copies, so one
 * process-wide instance from getInstance is expected. saveUserInfo and createGuestUser both write
 * the "total" limit that isLimitReached compares against the "current" counter. scheduleUnlock and
 * showUnlockActivity check that comparison before launching UnlockActivity, and clearSession wipes
 * the identity and the stored API host together.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.common.util.CommonUtils
import app.common.util.MmkvStore
import app.common.util.StringUtils
import app.net.ApiHost
import com.privolin.entity.OnlineConfig
import com.privolin.entity.UserInfo
import com.privolin.ui.activity.UnlockActivity
import com.google.gson.Gson
import app.common.util.CommonUtils.randomTo
import app.common.util.CommonUtils.parseIntOrZero

class UserSession {
    /**
     * Null until scheduleUnlock first posts, so cancelling before then does nothing; each delayed
     * schedule replaces it with a new main-looper Handler.
     */
    private var handler: Handler? = null

    companion object {
        @Volatile
        private var instance: UserSession? = null

        fun getInstance(): UserSession {
            // Double-checked locking: the volatile read skips the lock once an instance is set,
            // and the second check inside the lock stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: UserSession().also { instance = it }
            }
        }
    }

    /**
     * An empty string means "not loaded yet", so a getter rereads the store on every call while
     * the saved value is itself empty.
     */
    private var userId = ""
    private var nickname = ""
    private var token = ""
    private var userInfo: UserInfo? = null
    fun saveUserInfo(user: UserInfo?) {
        if (user != null) {
            if (StringUtils.isNotEmpty(user.userid)) saveUserId(user.userid!!)
            if (StringUtils.isNotEmpty(user.nickname)) saveNickname(user.nickname!!)
            if (StringUtils.isNotEmpty(user.token)) saveToken(user.token!!)
            // Order matters: a containsAny match on limit_package sets both counts to "0", but the
            // premium check below runs after it and wins, so a premium user with a match ends with
            // "3" and "5".
            if (CommonUtils.containsAny(user.app_config?.limit_package)) {
                user.app_config?.popup_cpm_num = "0"
                user.app_config?.unlock_vip_num = "0"
            }
            if (AppContext.instance.isPremium) {
                user.app_config?.popup_cpm_num = "3"
                user.app_config?.unlock_vip_num = "5"
            }
            userInfo = user
            // The limit is read from the userInfo just assigned, so it reflects the overrides
            // above; it is stored as "total", which getTotalLimit reads.
            MmkvStore.putInt("total", getOnlineConfig().unlock_vip_num.parseIntOrZero())
            MmkvStore.putString("user", Gson().toJson(user))
        }
    }

    fun saveUserId(value: String) {
        userId = value
        MmkvStore.putString("userid", value)
    }

    fun saveNickname(value: String) {
        nickname = value
        MmkvStore.putString("nickname", value)
    }

    fun saveToken(value: String) {
        token = value
        MmkvStore.putString("token", value)
    }

    fun getUserId(): String {
        if (userId.isEmpty()) userId = MmkvStore.getString("userid") ?: ""
        return userId
    }

    fun getNickname(): String {
        if (nickname.isEmpty()) nickname = MmkvStore.getString("nickname") ?: ""
        return nickname
    }

    fun getToken(): String {
        if (token.isEmpty()) token = MmkvStore.getString("token") ?: ""
        return token
    }

    /**
     * Decodes the JSON saved under "user" on first use; with nothing stored it returns a new empty
     * UserInfo on each call without caching it, so changes made to that object are not kept.
     */
    fun getUserInfo(): UserInfo {
        if (userInfo == null) {
            MmkvStore.getString("user")?.let {
                if (it.isNotEmpty()) {
                    userInfo = Gson().fromJson<UserInfo?>(it, UserInfo::class.java)
                }
            }
        }
        return userInfo ?: UserInfo()
    }

    fun getTotalCount(): Int {
        return MmkvStore.getInt("totalCount", 0) ?: 0
    }

    fun getCurrentCount(): Int {
        return MmkvStore.getInt("current", 0) ?: 0
    }

    fun getVideoCount(): Int {
        return MmkvStore.getInt("video", 0) ?: 0
    }

    fun getTotalLimit(): Int {
        return MmkvStore.getInt("total", 0) ?: 0
    }

    /**
     * Never null: falls back to a default OnlineConfig when the user has no app_config.
     */
    fun getOnlineConfig(): OnlineConfig {
        return getUserInfo().app_config ?: OnlineConfig()
    }

    /**
     * With nothing stored both counters read 0, and 0 >= 0 counts the limit as reached until a
     * positive "total" is saved.
     */
    fun isLimitReached(): Boolean = getCurrentCount() >= getTotalLimit()
    fun getMoreBookCount(book: String?): Int = MmkvStore.getInt("more_book_$book", 0) ?: 0
    fun getMoreBookLimit(): Int = moreBookLimit
    fun hasCurrent(): Boolean {
        return getCurrentCount() > 0
    }

    /**
     * Returns the new value: a stored 4 becomes 5, and 5 is returned.
     */
    fun incrementVideoCount(): Int {
        val value = MmkvStore.getInt("video", 0) ?: 0
        val count = value + 1
        MmkvStore.putInt("video", count)
        return count
    }

    fun incrementCurrent() {
        MmkvStore.putInt("current", getCurrentCount() + 1)
    }

    fun incrementTotalCount(): Int {
        val value = getTotalCount() + 1
        MmkvStore.putInt("totalCount", value)
        return value
    }

    /**
     * Each book gets its own key "more_book_<name>"; a null book is templated as "null", so all
     * null calls share "more_book_null".
     */
    fun incrementMoreBookCount(book: String?): Int {
        val value = getMoreBookCount(book) + 1
        MmkvStore.putInt("more_book_$book", value)
        return value
    }

    private val moreBookLimit: Int = 10
    /**
     * Builds a guest from the identity values stored under "uid", "nick" and "avatar" (see
     * pickRandomIdentity), copies uid and nickname into the "userid" and "nickname" keys, and
     * stores it like saveUserInfo, but with a default OnlineConfig and no token.
     */
    fun createGuestUser(): UserInfo {
        val user = UserInfo().apply {
            this.userid = getSavedUserId()
            this.avatar = getAvatar()
            this.nickname = getSavedNickname()
        }
        saveNickname(getSavedNickname())
        saveUserId(getSavedUserId())
        user.app_config = OnlineConfig()
        userInfo = user
        MmkvStore.putInt("total", getOnlineConfig().unlock_vip_num.parseIntOrZero())
        MmkvStore.putString("user", Gson().toJson(user))
        return user
    }

    fun getAvatar(): String {
        return MmkvStore.getString("avatar", "") ?: ""
    }

    /**
     * Returns "0" when no uid has been picked yet.
     */
    fun getSavedUserId(): String {
        return MmkvStore.getString("uid", "0") ?: "0"
    }

    fun getSavedNickname(): String {
        return MmkvStore.getString("nick", "") ?: ""
    }

    /**
     * Fills each of uid, nick and avatar only if it is missing, using a random entry from the
     * matching list in the app JSON; values already stored are kept, so the guest identity stays
     * the same across launches.
     */
    fun pickRandomIdentity() {
        val data = AppContext.instance.getAppJson()
        MmkvStore.apply {
            if (StringUtils.isNullOrEmpty(getString("uid"))) {
                // randomTo supplies an index between 0 and the last position; the list has to be
                // non-null and non-empty for the !! and get to succeed.
                val uid = data.uid?.get(0 randomTo data.uid?.size!! - 1)
                putString("uid", uid ?: "")
            }
            if (StringUtils.isNullOrEmpty(getString("nick"))) {
                val nick = data.nick?.get(0 randomTo data.nick?.size!! - 1)
                putString("nick", nick ?: "")
            }
            if (StringUtils.isNullOrEmpty(getString("avatar"))) {
                val avatar = data.avatar?.get(0 randomTo data.avatar?.size!! - 1)
                putString("avatar", avatar ?: "")
            }
        }
    }

    fun isMoreBookLimitReached(book: String?): Boolean {
        return getMoreBookCount(book) >= getMoreBookLimit()
    }

    /**
     * Clears both the memory and stored copies; writing "" instead of removing the keys means the
     * getters still return "" afterwards.
     */
    fun clearSession() {
        userId = ""
        nickname = ""
        token = ""
        userInfo = null
        MmkvStore.putString("userid", "")
        MmkvStore.putString("nickname", "")
        MmkvStore.putString("token", "")
        MmkvStore.putString("user", "")
        // An empty API host makes isHostSet false, so UserRepository then uses its guest path
        // without the network.
        ApiHost.getInstance().setHost("")
    }

    /**
     * Any pending post is cancelled first, so only the latest schedule fires; time is in seconds,
     * so 5 posts after 5000 ms, and zero or a negative value shows the screen at once.
     */
    fun scheduleUnlock(context: Context?, time: Int) {
        this.handler?.removeCallbacksAndMessages(null)
        this.handler?.removeMessages(0)
        if (this.isLimitReached().not()) {
            if (time > 0) {
                this.handler = Handler(Looper.getMainLooper())
                this.handler?.postDelayed({
                    this.showUnlockActivity()
                }, (time * 1000).toLong())
            } else {
                this.showUnlockActivity()
            }
        }
    }

    fun showUnlockActivity() {
        // Checks the limit again when the post fires, because the counters may have changed during
        // the delay; FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context.
        if (isLimitReached().not() && AppContext.instance.isAdDisabled.not()) {
            val context = AppContext.instance.context
            val intent = Intent(context, UnlockActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
        }
    }

    fun cancelScheduledUnlock() {
        this.handler?.removeCallbacksAndMessages(null)
        this.handler?.removeMessages(0)
    }
}
