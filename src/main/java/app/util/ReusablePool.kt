/*
 * Keeps a bounded list of reusable objects: offer appends and, once past capacity, drops the
 * oldest, so capacity 2 holding a, b becomes b, c after c is offered.
 */
package app.util

class ReusablePool(private val capacity: Int) {

    val items: ArrayList<Any> = ArrayList(capacity + 1)

    @Synchronized
    fun offer(reusable: Any) {
        items.add(reusable)
        if (items.size > capacity) {
            items.removeAt(0)
        }
    }

}
