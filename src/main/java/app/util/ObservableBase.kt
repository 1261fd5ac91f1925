package app.util

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Something observers can watch: [notifyObservers] tells each of them, in the order they were
 * added, with this object as the source. T is the subclass itself.
 */
open class ObservableBase<T, M, D> {

    private val observers = CopyOnWriteArrayList<Observer<T, M, D>>()

    fun addObserver(observer: Observer<T, M, D>) {
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: Observer<T, M, D>) {
        observers.remove(observer)
    }

    fun notifyObservers(message: M, data: D) {
        @Suppress("UNCHECKED_CAST")
        val self = this as T
        for (observer in observers) {
            observer.update(self, message, data)
        }
    }
}
