/*
 * Turns a position into selector(items[index]); an index outside items throws
 * IndexOutOfBoundsException.
 */
package com.flipboard.commentary

class IndexedItemAccessor(
   private val selector: Function1<Any?, Any?>,
   private val items: List<Any?>
) : Function1<Int, Any?> {
   fun accessItemAt(index: Int): Any? {
      return selector.invoke(items[index])
   }

   override fun invoke(index: Int): Any? {
      return this.accessItemAt(index)
   }
}
