// Stand-in for the analytics SDK's MobclickAgent: records the events it is given in a list and
// logs them, instead of sending them anywhere.
package com.umeng.analytics

import android.content.Context
import android.util.Log
import java.util.Collections

object MobclickAgent {
    /** One recorded event: its id and its parameters (null for a plain event). */
    data class Event(val id: String?, val params: Map<String, Any>?)

    val events: MutableList<Event> = Collections.synchronizedList(ArrayList())

    fun onEvent(context: Context, eventId: String?) {
        record(Event(eventId, null))
    }

    fun onEventObject(context: Context, eventId: String?, params: Map<String, Any>) {
        record(Event(eventId, HashMap(params)))
    }

    private fun record(event: Event) {
        events.add(event)
        Log.i("MobclickAgent", "event ${event.id} ${event.params ?: ""}")
    }
}
