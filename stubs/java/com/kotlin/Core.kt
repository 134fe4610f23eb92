// Stand-in for the app's native data loader: it serves the plain JSON files under the app's
// assets (data/<name>.json, data/cartoon/<id>.json, data/chapter/<n>.json) as Base64 text,
// the form its callers decode.
package com.kotlin

import android.content.Context
import android.util.Base64

object Core {
    /** Non-zero when the data can be read, zero when it cannot. */
    fun init(context: Context): Int =
        try {
            context.assets.open("data/json.json").close()
            1
        } catch (e: java.io.IOException) {
            0
        }

    fun typeJson(context: Context, name: String): String = encoded(context, "data/$name.json")

    fun cartoon(context: Context, id: Int): String = encoded(context, "data/cartoon/$id.json")

    fun chapter(context: Context, n: Int): String = encoded(context, "data/chapter/$n.json")

    /** A missing file throws FileNotFoundException, naming it. */
    private fun encoded(context: Context, path: String): String =
        Base64.encodeToString(context.assets.open(path).use { it.readBytes() }, Base64.DEFAULT)
}
