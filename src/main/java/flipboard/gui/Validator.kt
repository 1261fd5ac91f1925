package flipboard.gui

/**
 * A rule an input field's text must meet, with the error shown when it does not.
 */
interface Validator {
    fun isValid(value: String): Boolean

    fun errorMessage(): String?
}
