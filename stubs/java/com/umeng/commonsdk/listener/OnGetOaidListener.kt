// Stand-in for the analytics SDK's OnGetOaidListener: hears the device's OAID (null for none).
package com.umeng.commonsdk.listener

fun interface OnGetOaidListener {
    fun onGetOaid(oaid: String?)
}
