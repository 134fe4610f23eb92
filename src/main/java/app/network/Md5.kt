/*
 * Computes an MD5 digest of the string's UTF-8 bytes and renders it as lowercase hex. It returns
 * an empty string for null input, empty input or any thrown failure.
 */
package app.network

import app.common.util.StringUtils
import java.security.MessageDigest

/**
 * MD5 哈希工具
 *
 * 提供MD5摘要计算功能
 */
object Md5 {
    /**
     * 计算字符串的MD5哈希值
     *
     * @param string 待计算的字符串
     * @return 32位小写十六进制MD5字符串，空输入返回空字符串
     */
    fun md5(string: String?): String {
        if (StringUtils.isNullOrEmpty(string)) {
            return ""
        }
        try {
            val messageDigest = MessageDigest.getInstance("MD5")
            val bytes = messageDigest.digest(string!!.toByteArray())
            val stringBuffer = StringBuffer()
            for (aByte in bytes) {
                // Masking with 0xff maps a negative byte into 0..255. A single-digit result gets a
                // leading zero so every byte yields two characters; for example, 0x0a gives "0a".
                val hex = Integer.toHexString(aByte.toInt() and 0xff)
                if (hex.length == 1) {
                    stringBuffer.append("0$hex")
                }
                if (hex.length != 1) {
                    stringBuffer.append(hex)
                }
            }
            return stringBuffer.toString()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return ""
    }
}
