/*
 * Collects device and app facts for the rest of the app: a device identifier, the distribution
 * channel, package metadata, and helpers to check, install and launch other packages. getDeviceId
 * uses the first usable value among the IMEI, the OAID stored earlier through saveOaid into
 * MmkvStore, and ANDROID_ID, and keeps the result in deviceIdCache. loadChannel reads a JSON entry
 * from the app's own installed archive, falls back to a channel saved in MmkvStore, and keeps it
 * in channelCache. Most methods default their Context to AppContext.instance.context, so
 * AppContext must be set up before they are called.
 */
package app.common.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.core.AppContext
import com.privolin.entity.Channel
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.zip.ZipFile

object DeviceInfo {
    @SuppressLint("HardwareIds")
    fun getAndroidId(): String {
        val androidId = Settings.Secure.getString(
            AppContext.instance.context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // Settings.Secure.getString can return null, and callers get "" instead.
        return androidId ?: ""
    }

    // 保存设备Oaid
    fun saveOaid(oaid: String?) {
        // Null or empty values are not written, so a previously stored OAID is kept.
        if(StringUtils.isNotEmpty(oaid)){
            MmkvStore.putString("oaid", oaid!!)
        }
    }

    fun getOaid(): String? {
        // Gives "" when nothing was stored, and null when MmkvStore holds no MMKV instance.
        return MmkvStore.getString( "oaid")
    }

    // 为空、长度不超过20或含有"00000"的id视为无效
    fun isInvalidId(id: String?): Boolean {
        // Examples: null, "" or any id of 20 characters or fewer is invalid; a 21-character id
        // containing "00000" is invalid; any other id longer than 20 characters is valid.
        if (id != null && id.isNotEmpty()) {
            if(id.length <= 20)return true;
            if(id.contains("00000"))return true
            return false
        } else {
            return true
        }
    }

    @SuppressLint("HardwareIds")
    private fun getImei(context: Context): String {
        // "0" is returned when the permission is missing, the manager reports null, or a
        // RuntimeException is thrown; being one character long, getDeviceId never accepts it.
        val defVal = "0"
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return defVal
            }
            val result: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                tm.imei else tm.deviceId
            return result ?: defVal
        } catch (e: RuntimeException) {
            e.printStackTrace()
            return defVal
        }
    }

    /**
     * Empty means getDeviceId has not yet found a value; the field is public, so outside code can
     * clear or overwrite it.
     */
    var deviceIdCache:String = ""

    fun getDeviceId():String{
        if(deviceIdCache.isNotEmpty())return deviceIdCache
        val imei = getImei(AppContext.instance.context)
        // IMEIs of 10 characters or fewer fall through to the OAID check.
        if (StringUtils.isNotEmpty(imei) && imei.length > 10) {
            deviceIdCache = imei
            return imei
        }
        if (!isInvalidId(getOaid())) {
            // isInvalidId is true for null, so a value that passed the check is non-null here.
            val oaid = getOaid()!!
            deviceIdCache = oaid
            return oaid
        }
        // An empty ANDROID_ID is stored too, which leaves the cache empty, so the next call runs
        // the whole lookup again.
        deviceIdCache = getAndroidId()
        return deviceIdCache
    }

    /**
     * Null until loadChannel stores a parsed or default channel.
     */
    private var channelCache:Channel ?=null

    fun loadChannel(context: Context?= AppContext.instance.context): Channel {
        val ctx = context ?: AppContext.instance.context

        if (channelCache == null) {
            try {
                // sourceDir is the installed archive of this app; use closes the zip on every
                // path, including the early return below.
                ZipFile(ctx.applicationInfo.sourceDir).use { zipFile ->
                    val entry = zipFile.getEntry(AppContext.instance.getAppJson().channel)
                    if (entry == null) {
                        // This path returns without filling channelCache, so later calls open the
                        // archive again.
                        return buildDefaultChannel()
                    }

                    zipFile.getInputStream(entry).use { inputStream ->
                        val channelJson = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { reader ->
                            reader.readText()
                        }

                        // Empty text, or JSON that Gson turns into null, falls back to the default
                        // channel.
                        channelCache = if (channelJson.isNotEmpty()) {
                            Gson().fromJson(channelJson, Channel::class.java) ?: buildDefaultChannel()
                        } else {
                            buildDefaultChannel()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure, such as an I/O error or malformed JSON, caches the default, so the
                // archive is not read again.
                channelCache = buildDefaultChannel()
            }
        }

        return channelCache!!
    }

    /**
     * Uses the JSON stored under "channel" if it is non-empty, otherwise a no-argument Channel().
     * A Gson parse error here is not caught by this method.
     */
    private fun buildDefaultChannel(): Channel {
        val storedJson = MmkvStore.getString("channel")
        return if (storedJson?.isNotEmpty() == true) {
            Gson().fromJson(storedJson, Channel::class.java) ?: Channel()
        } else {
            Channel()
        }
    }



    fun getPackageName(context: Context=AppContext.instance.context): String = context.packageName

    /**
     * The package name always comes from AppContext's context, whatever context is passed in.
     */
    fun getVersionCode(context: Context=AppContext.instance.context): Int =
        context.packageManager.getPackageInfo(getPackageName(), 0).versionCode
    fun getVersionName(context: Context=AppContext.instance.context): String =
        context.packageManager.getPackageInfo(getPackageName(), 0).versionName

    fun getAppName(context: Context=AppContext.instance.context): String =
        context.packageManager.getPackageInfo(getPackageName(), 0).applicationInfo.loadLabel(context.packageManager).toString()

    /**
     * Throws if the loaded channel has no site_id.
     */
    fun getSiteId(context: Context=AppContext.instance.context): String = loadChannel(context).site_id!!

    private fun getMimeType(apkFile: File): String? {
        // The extension is the text after the last dot, lowercased, e.g. "app.APK" gives "apk".
        // With no dot, lastIndexOf returns -1 and the whole name is used.
        val extension: String = apkFile.name.substring(apkFile.name.lastIndexOf(".") + 1).lowercase()
        val mime = MimeTypeMap.getSingleton()
        return mime.getMimeTypeFromExtension(extension)
    }

    // 判断是否已安装
    fun isPackageInstalled(packageName: String?, context: Context=AppContext.instance.context): Boolean {
        if (StringUtils.isNullOrEmpty(packageName)) return false
        return try {
            // getPackageInfo throws for a package that is not installed, and the catch turns that
            // into false.
            context.packageManager.getPackageInfo(
                packageName ?: "",
                PackageManager.GET_GIDS
            ) != null
        } catch (e: Exception) {
            false
        }
    }

    fun isValidApk(apkFile: File?, context: Context=AppContext.instance.context): Boolean {
        try {
            if (apkFile?.exists() == true && apkFile.isFile) {
                val pm = context.packageManager
                // The file counts as valid only when PackageManager can parse it as an archive and
                // reports a non-empty package name.
                return StringUtils.isNotEmpty(
                    pm.getPackageArchiveInfo(
                        apkFile.absolutePath,
                        PackageManager.GET_ACTIVITIES
                    )?.packageName
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun deleteFile(file: File) = file.delete()

    /**
     * Any failure, for example when no activity handles the intent, is shown as a toast instead of
     * being thrown.
     */
    fun installApk(apkFile: File, context: Context=AppContext.instance.context) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK lets this start an activity from a non-Activity context such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 通过FileProvider创建一个content类型的Uri
                val uri = FileProvider.getUriForFile(context, getPackageName(context) + ".gdt.fileprovider", apkFile)
                // The receiving installer needs this grant to read the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(uri, AppContext.instance.getAppJson().cpaArchive)
            } else {
                // Before API 24 a plain file Uri is used, with the MIME type derived from the file
                // extension.
                intent.setDataAndType(Uri.fromFile(apkFile), getMimeType(apkFile))
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showToast(e.message)
        }
    }

    fun getUserPackageNames(): List<String>?{
        val context=AppContext.instance.context
        val installedApplications = context.packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)
        val packageNames = mutableListOf<String>()
        for (appInfo in installedApplications) {
            // FLAG_SYSTEM is a single bit, so "<= 0" keeps exactly the apps without it. The list
            // is never null despite the return type.
            if (appInfo.flags and ApplicationInfo.FLAG_SYSTEM <= 0) {
                packageNames.add(appInfo.packageName)
            }
        }
        return packageNames
    }

    fun getUserPackageNameList(context: Context=AppContext.instance.context): List<String> {
        val packageNameList = mutableListOf<String>()
        val installedPackages = context.packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
        for (packageInfo in installedPackages) {
            // Uses the same non-system filter as getUserPackageNames, but reads from
            // getInstalledPackages.
            if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                packageNameList.add(packageInfo.packageName)
            }
        }
        return packageNameList
    }


    // 获取用户应用列表信息
    fun getUserPackageInfos(context: Context=AppContext.instance.context): List<PackageInfo> {
        // Package visibility rules on newer Android versions can hide packages from these lists.
        val userApps = mutableListOf<PackageInfo>()

        val installedPackages = context.packageManager.getInstalledPackages(PackageManager.GET_META_DATA)

        for (packageInfo in installedPackages) {
            if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                userApps.add(packageInfo)
            }
        }

        return userApps
    }

    // 启动指定包名的应用
    fun launchApp(packageName: String?,context: Context=AppContext.instance.context) {
        if (StringUtils.isNullOrEmpty(packageName)) return
        try {
            // Null when the package has no launch activity; the ?. calls below are then skipped.
            val intent: Intent? = context.packageManager.getLaunchIntentForPackage(
                packageName ?: ""
            )
            intent?.addCategory(Intent.CATEGORY_LAUNCHER)
            // Assigning flags replaces any flags set by getLaunchIntentForPackage, so NEW_TASK
            // must be added after it.
            intent?.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showToast(e.message)
        }
    }
}
