/*
 * Starts the app by initialising the core library, failing with the configured risk text when that
 * returns 0, then initialising the shared app context.
 */
package com.privolin

import android.app.Application
import app.core.AppContext
import com.kotlin.Core

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        val isSuccess = Core.init(applicationContext)
        if (isSuccess==0) throw RuntimeException(AppContext.instance.getAppJson().risk)
        AppContext.instance.init(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        AppContext.instance.release(this)
    }


}
