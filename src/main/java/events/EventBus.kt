package events

import io.reactivex.rxjava3.core.Observable
import rx.Subject

/**
 * A bus of events that each carry a type ([Event.type]), so subscribers can tell them apart.
 */
class EventBus<E : EventBus.Event<K>, K : Any> {

    private val subject = Subject<E>()

    fun emit(event: E) = subject.emit(event)

    fun events(): Observable<E> = subject.events()

    abstract class Event<K : Any>(@JvmField val type: K)
}
