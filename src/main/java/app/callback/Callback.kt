/*
 * Generic result callback: onSuccess receives the data, onError receives a numeric code and a
 * message.
 */
package app.callback

/**
 * 通用回调
 */
interface Callback<T> {
    fun onSuccess(data: T)

    fun onError(code: Int, message: String)
}
