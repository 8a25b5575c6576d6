/*
 * The app's event bus: subscribers register for an event class and get every posted event of
 * that class (or a subclass), on the posting thread.
 */
package events

import java.util.concurrent.CopyOnWriteArrayList

class EventDispatcher private constructor() {

    private class Subscription(val type: Class<*>, val handler: (Any) -> Unit)

    private val subscriptions = CopyOnWriteArrayList<Subscription>()

    fun <T : Any> subscribe(type: Class<T>, handler: (T) -> Unit): AutoCloseable {
        @Suppress("UNCHECKED_CAST")
        val subscription = Subscription(type) { handler(it as T) }
        subscriptions.add(subscription)
        return AutoCloseable { subscriptions.remove(subscription) }
    }

    fun post(event: Any) {
        for (s in subscriptions) {
            if (s.type.isInstance(event)) s.handler(event)
        }
    }

    companion object {
        private val instance = EventDispatcher()

        @JvmStatic
        fun getInstance(): EventDispatcher = instance
    }
}
