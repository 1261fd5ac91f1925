/*
 * RxJava error consumer that prints the stack trace of each throwable it receives.
 */
package flipboard.service

import io.reactivex.rxjava3.functions.Consumer

object ConfigErrorHandler : Consumer<Throwable> {

    fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    override fun accept(throwable: Throwable) {
        logError(throwable)
    }

}
