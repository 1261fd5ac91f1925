/*
 * Maps an index to selector(items[index]), so a value can be derived from a list position; a bad
 * index throws IndexOutOfBoundsException.
 */
package com.flipboard.commentary

class IndexedItemMapper(
   private val selector: Function1<Any?, Any?>,
   private val items: List<Any?>
) : Function1<Int, Any?> {
   fun mapItemAt(index: Int): Any? {
      return selector.invoke(items[index])
   }

   override fun invoke(index: Int): Any? {
      return this.mapItemAt(index)
   }
}
