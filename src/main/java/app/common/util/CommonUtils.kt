/*
 * Provides small stateless helpers shared across the app: pulling a bare file name out of a path
 * or URL, formatting dates and counts, parsing text leniently, testing image extensions, matching
 * package names against installed user apps, and opening a link in a browser. Several helpers are
 * extension functions declared inside the object, so other files import them by name; ImageLoader
 * uses getFileName and ToastUtils uses parseHtml. openUrl does not throw: it reports failures
 * through ToastUtils.showToast.
 */
package app.common.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.text.HtmlCompat
import app.core.AppContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.random.Random

/**
 * 通用工具类（单例）：提供文件文件名提取、今日日期格式化等通用功能
 */
object CommonUtils {

    /**
     * 从文件路径/URL中提取纯文件名（去除路径、文件夹标识及URL参数）
     *
     * @param path 文件路径或URL（如：./jpeg/xxx.jpg?v=1 或 https://xxx.com/xxx.png）
     * @return 提取后的纯文件名（如：xxx.jpg）
     */
    fun getFileName(path: String?): String {
        return when {
            // 空路径直接返回空字符串
            path == null -> ""
            // 带URL参数：先截取参数前内容，再提取文件名
            path.contains("?") -> {
                // Everything from the first '?' onwards is dropped, so 'a/b.jpg?v=1' becomes
                // 'a/b.jpg' before the name is taken.
                val cleanPath = path.substring(0, path.indexOf("?"))
                val lastSeparatorIndex =
                    cleanPath.lastIndexOf(File.separator) // 使用系统路径分隔符
                // The name is taken after the last separator, and with no separator the whole
                // cleaned string is kept; 'x.png?v=2' gives 'x.png', and a path ending in the
                // separator gives an empty string.
                if (lastSeparatorIndex != -1) cleanPath.substring(lastSeparatorIndex + 1) else cleanPath
            }
            // 无参数：直接提取文件名
            else -> {
                val lastSeparatorIndex = path.lastIndexOf(File.separator)
                if (lastSeparatorIndex != -1) path.substring(lastSeparatorIndex + 1) else path
            }
        }
    }

    /**
     * 获取指定格式的当前日期（格式：yyyy-MM-dd）
     * @return 格式化后的日期字符串
     */
    fun getToday(): String =
        SimpleDateFormat("yyyy-MM-dd").format(Date())
    

    /**
     * 检查输入的字符串列表中是否包含用户手机上已安装的应用包名
     *
     * @param list 需要检查的包名列表（可为null）
     * @return 若任意包名匹配已安装应用，返回true；否则返回false
     */
    fun containsAny(list: List<String>?): Boolean {
        // 校验输入参数
        if (list.isNullOrEmpty()) return false
        // A null or empty installed list means nothing can match, so false is returned before any
        // comparison is made.
        val packageNames = DeviceInfo.getUserPackageNames()
        if (packageNames.isNullOrEmpty()) return false
        // 任一包名匹配则返回true
        return list.any { packageNames.containsItem(it) }
    }

    /**
     * 封装List的查找逻辑，提高可读性
     * @param packageName 要查找的包名
     * @return 包名是否存在于列表中
     */
    private fun List<String>.containsItem(packageName: String): Boolean {
        return any { it == packageName }
    }

    fun String?.parseHtml(): CharSequence? {
        return try {
            // A null receiver is parsed as an empty string, so the try path returns an empty
            // result rather than null.
            HtmlCompat.fromHtml(this ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
        } catch (e: Exception) {
            this
        }
    }

   fun String?.isImage():Boolean{
        if (this == null || this.isEmpty()) return false
        val lowercaseUrl = this.lowercase()
        // The regex must match the whole lowercased string, so 'a.PNG' matches but 'a.png?v=1'
        // does not.
        return lowercaseUrl.matches(".*\\.(jpg|jpeg|png|gif|webp|bmp|svg)$".toRegex())
    }

    fun String?.isGif():Boolean{
        if (this == null || this.isEmpty()) return false
        val lowercaseUrl = this.lowercase()
        return lowercaseUrl.matches(".*\\.(gif)$".toRegex())
    }

    /**
     * 格式化数字显示
     * - 小于1万显示原数字
     * - 大于等于1万时除以1万并保留2位小数
     */
    fun Int.formatCount(): String {
        return when {
            // Values below 10000, negatives included, print unchanged. From 10000 on, the value is
            // shown in units of ten thousand with no suffix, so 12345 gives '1.23'. format uses
            // the default locale, so the decimal mark can vary.
            this < 10000 -> toString()
            else -> "%.2f".format(this / 10000.0)
        }
    }

    // 使用外部浏览器打开链接
    fun openUrl(url: String, context: Context = AppContext.instance.context) {
        try {
            // 确保使用系统浏览器打开链接
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // BROWSABLE restricts matches to activities that accept links. NEW_TASK is
                // required because the default context is the application context, not an
                // Activity.
                addCategory(Intent.CATEGORY_BROWSABLE)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                data = Uri.parse(url)
            }
            // If no activity can handle the URI, startActivity throws ActivityNotFoundException,
            // and the catch shows its message as a toast.
            context.startActivity(intent)
        } catch (e: Exception) {
            // Toast提示错误信息
            ToastUtils.showToast(e.message)
        }
    }

    fun String?.parseIntOrZero(): Int{
        return try {
            // Null, blank, non-numeric and out-of-Int-range text all yield 0, so the result alone
            // cannot tell them apart from a parsed "0".
            this?.toIntOrNull() ?: 0
        } catch (e: Throwable) {
            e.printStackTrace()
            0
        }
    }

    // 两值相等时直接返回，否则返回[this, max]闭区间内的随机数
    infix fun Int.randomTo(max: Int): Int = if (this == max) max else Random.nextInt(this, max + 1)



}
