package rx

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * An event bus: values emitted here go to everyone subscribed to [events] at that moment.
 * Emitting is safe from any thread.
 */
open class Subject<T : Any> {

    private val subject = PublishSubject.create<T>().toSerialized()

    fun emit(value: T) = subject.onNext(value)

    fun onNext(value: T) = emit(value)

    fun post(value: T) = emit(value)

    fun events(): Observable<T> = subject

    fun asObservable(): Observable<T> = subject
}
