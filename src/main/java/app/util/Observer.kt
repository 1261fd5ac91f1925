package app.util

/** Told by an [ObservableBase] about its changes: what changed ([message]) and with which data. */
interface Observer<T, M, D> {
    fun update(observable: T, message: M, data: D)
}
