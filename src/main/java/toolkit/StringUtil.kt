package toolkit

/** Small string checks for Java callers. */
object StringUtil {

    /** True for null and for the empty string. */
    @JvmStatic
    fun isEmpty(value: CharSequence?): Boolean = value.isNullOrEmpty()
}
