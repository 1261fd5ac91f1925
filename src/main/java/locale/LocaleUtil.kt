package locale

import java.util.Locale

object LocaleUtil {

    /** The current locale as language and country, for example "en_US". */
    @JvmStatic
    fun localeString(): String = Locale.getDefault().toString()
}
