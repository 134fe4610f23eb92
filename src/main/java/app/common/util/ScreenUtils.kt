/*
 * Screen metrics, dp conversion and status-bar styling, each using AppContext's context unless one
 * is passed.
 */
package app.common.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import app.core.AppContext
import com.kwad.sdk.R

object ScreenUtils {
    fun getScreenWidth(context: Context=AppContext.instance.context): Int = context.resources.displayMetrics.widthPixels
    fun getScreenHeight(context: Context=AppContext.instance.context): Int = context.resources.displayMetrics.heightPixels


    fun getStatusBarHeight(context: Context=AppContext.instance.context): Int {
        // The dimen name comes from the app JSON's statusBar field, looked up in the android
        // package.
        val resourceId = context.resources.getIdentifier(AppContext.instance.getAppJson().statusBar, "dimen", "android")
        return try {
            context.resources.getDimensionPixelSize(resourceId)
        } catch (e: Exception) {
            // When the name is not found, getIdentifier returns 0, getDimensionPixelSize throws,
            // and 25dp is used instead.
            dpToPx(25f)
        }
    }

    fun dpToPx(dp: Float, context: Context=AppContext.instance.context): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 25dp at density 2.75 is 68.75,
        // plus 0.5 gives 69.
        return (dp * scale + 0.5f).toInt()
    }


    fun hasBlackColorRes(activity: Activity): Boolean {
        // Reports true for every resolved color except opaque white.
        val color = ContextCompat.getColor(activity, R.color.black)
        // Only opaque white is reported as false.
        return color != Color.WHITE
    }

    fun setStatusBarLightMode(activity: Activity, isLightMode: Boolean) {
        // true gives dark status-bar icons, meant for a light background; nothing happens when no
        // controller is returned.
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)?.isAppearanceLightStatusBars = isLightMode
    }



}
