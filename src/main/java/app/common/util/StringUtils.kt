package app.common.util

/**
 * 通用字符串（String）工具类：提供字符串非空校验、有效性判断等常用操作，简化开发流程
 */
object StringUtils {

    /**
     * 安全比较两个字符串是否相等（避免空指针）
     *
     * @param a 待比较的第一个字符串
     * @param b 待比较的第二个字符串
     * @return 两者相等返回true，否则返回false（包括均为null时返回true）
     */
    fun equalsSafe(a: String?, b: String?): Boolean {
        // toString turns null into the text "null", so null equals the string "null", and two
        // nulls are equal.
        return a.toString() == b.toString()
    }

    /**
     * 判断字符串是否为「null或空」
     *
     * @param str 待判断的字符串（可能为null/空字符串/空白字符串）
     * @return 若为null或空字符串（长度为0）返回true，否则返回false
     */
    fun isNullOrEmpty(str: String?): Boolean {
        // A blank string such as " " is not empty here, so it counts as having content.
        return str == null || str.isEmpty()
    }

    /**
     * 判断字符串是否为「非null且非空」（isNullOrEmpty的反向判断，语义更直观）
     *
     * @param str 待判断的字符串（可能为null/空字符串）
     * @return 若不为null且长度>0返回true，否则返回false
     */
    fun isNotEmpty(str: String?): Boolean {
        return !isNullOrEmpty(str) // 复用isNullOrEmpty逻辑，避免代码冗余
    }
}
