// Stand-in for the ad SDK's AdError: why a load or a show failed.
package com.anythink.core.api

class AdError(private val code: String, private val desc: String) {
    fun getFullErrorInfo(): String = "code: $code, desc: $desc"

    override fun toString(): String = getFullErrorInfo()
}
