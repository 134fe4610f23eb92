/*
 * A process-wide publish/subscribe hub: observers register once, and update passes an event name
 * and an optional payload to each observer in registration order. The list has no locking.
 */
package app.common.util

object EventCenter {
    /**
     * Setting this to null turns add, remove and update into no-ops.
     */
    var observers: ObserverList ?=ObserverList()

    fun addObserver(observer: EventObserver) {
        observers?.add(observer)
    }

    fun removeObserver(observer: EventObserver) {
        observers?.remove(observer)
    }

    fun update(event: String, data: Any? = null) {
        observers?.notifyObservers(event, data)
    }

    class ObserverList {
        var observerList: MutableList<EventObserver> = ArrayList()

        fun add(observer: EventObserver) {
            observerList.add(observer)
        }

        fun remove(observer: EventObserver) {
            observerList.remove(observer)
        }

        fun notifyObservers(event: String, data: Any?) {
            // A copy is walked, so an observer may add or remove observers from inside onEvent.
            for (o in observerList.toList()) {
                o.onEvent(event, data)
            }
        }
    }

    interface EventObserver {
        fun onEvent(event: String, data: Any?)
    }
}
