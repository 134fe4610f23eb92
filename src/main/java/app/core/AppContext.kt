/*
 * Holds app-wide state as a lazily created singleton: cached config objects, analytics reporting
 * and a pause/resume timer. init must run with the Application before context, onEvent or
 * onEventWithValue are used, because context unwraps the stored application with !!. Registering
 * as lifecycle callbacks in init drives the timing fields through onActivityPaused and
 * onActivityResumed.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.content.Context
import android.os.Bundle
import app.common.util.CommonUtils
import app.common.util.ConfigRepository
import app.common.util.DeviceInfo
import app.common.util.Logger
import app.common.util.MmkvStore
import app.common.util.StringUtils
import com.privolin.entity.AppJson
import com.privolin.entity.Config
import com.privolin.entity.Strong
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.lang.ref.WeakReference
import java.util.HashMap

class AppContext : ActivityLifecycleCallbacks {
    private var appJson: AppJson? = null
    private var application: Application? = null
    private var config: Config? = null
    private var strong: Strong? = null
    private var startTime: Long = 0
    private var foregroundDuration: Long = 0
    private var paused = false
    /**
     * Whole seconds, truncated: 2500 ms gives 2, and a zero or negative duration gives 0.
     */
    val foregroundSeconds: Int
        get() = if (foregroundDuration > 0) (foregroundDuration / 1000).toInt() else 0

    val context: Context
        get() = application?.applicationContext!!

    /**
     * The default object is returned but not stored, so each call asks the repository again for as
     * long as it returns null. getConfig and getStrong follow the same pattern.
     */
    fun getAppJson(): AppJson {
        if (appJson == null) {
            appJson = ConfigRepository.getAppJson()
        }
        return appJson ?: AppJson()
    }

    fun getConfig(): Config {
        if (config == null) {
            config = ConfigRepository.getConfig()
        }
        return config ?: Config()
    }

    fun getStrong(): Strong {
        if (strong == null) {
            strong = ConfigRepository.getStrong()
        }
        return strong ?: Strong()
    }

    private var debugMode = false

    val isDebugMode: Boolean
        get() = debugMode

    /**
     * Order matters here. The application must be stored before MmkvStore.init(context), since
     * context reads it. appJson is reloaded even if it is already cached, and its umKey feeds the
     * Umeng pre-init.
     */
    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
        this.application = application
        Logger.setEnabled(isAdDisabled)
        MmkvStore.init(context)
        appJson = ConfigRepository.getAppJson()
        UserSession.getInstance().pickRandomIdentity()
        UMConfigure.preInit(application, appJson?.umKey, DeviceInfo.getSiteId())
        MmkvStore.putBoolean("strong", false)
        val today = CommonUtils.getToday()
        // Writes the date only when it differs from the saved one, so the key holds the day init
        // last ran.
        if (!StringUtils.equalsSafe(today, MmkvStore.getString("today"))) {
            MmkvStore.putString("today", today)
        }
    }

    fun release(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this)
    }

    fun onEvent(event: String?) {
        MobclickAgent.onEvent(context, event)
    }

    fun onEventWithValue(eventId: String?, eventValue: String) {
        val channel: String = DeviceInfo.getSiteId()
        // Drops the event when the site id or the value is empty. The site id becomes the only map
        // key, e.g. {siteId: "click"}.
        if (!StringUtils.isNotEmpty(channel) || !StringUtils.isNotEmpty(eventValue)) return
        val params = HashMap<String, Any>()
        params[channel] = eventValue
        MobclickAgent.onEventObject(context, eventId, params)
    }

    fun setDebugMode(debugMode: Boolean) {
        this.debugMode = debugMode
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        trackActivity(activity)
    }

    /**
     * Only the first resume after a pause records a value: the milliseconds since that pause go
     * into foregroundDuration. Later resumes with no pause between them leave it unchanged.
     */
    override fun onActivityResumed(activity: Activity) {
        if (paused) {
            paused = false
            foregroundDuration = System.currentTimeMillis() - startTime
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // The first pause after a resume zeroes the duration and marks the start time. Repeated
        // pauses are ignored until the next resume.
        if (!paused) {
            paused = true
            foregroundDuration = 0
            startTime = System.currentTimeMillis()
        }
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    val isDefaultEnabled: Boolean
        get() = true
    val isAdDisabled: Boolean
        get() = false
    val canReportEvents: Boolean
        get() = true
    val isPremium: Boolean
        get() = false
    val isTestMode: Boolean
        get() = false

    fun trackActivity(activity: Activity) {
        val holder = WeakReference(activity)
    }

    companion object InstanceHolder {
        @Volatile
        private var cachedInstance: AppContext? = null

        /**
         * Double-checked locking. The volatile field allows a fast read without the lock, and the
         * synchronized block makes sure only one instance is created.
         */
        val instance: AppContext
            get() {
                val current = cachedInstance
                if (current != null) return current
                return synchronized(this) {
                    cachedInstance ?: AppContext().also { cachedInstance = it }
                }
            }
    }
}
