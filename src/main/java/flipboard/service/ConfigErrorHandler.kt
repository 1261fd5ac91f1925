package flipboard.service

import vk.e_2

object ConfigErrorHandler : e_2<Throwable> {

    /**
     * Processing errors are only printed, not reported elsewhere.
     */
    fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    override fun accept(throwable: Throwable) {
        logError(throwable)
    }

}
