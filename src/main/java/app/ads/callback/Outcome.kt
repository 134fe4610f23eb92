package app.ads.callback

/**
 * 统一结果模型
 */
data class Outcome(
    var isValid: Boolean = false,
    var isClick: Boolean = false,
    var error: String? = null
)
