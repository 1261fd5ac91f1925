package flipboard.service

import kd.c_2

/**
 * A magazine's visibility.
 */
enum class MagazineVisibility(val key: String) {

    @c_2("public")
    publicMagazine("public"),

    @c_2("private")
    privateMagazine("private");

    /**
     * Returns the key, so string use gives "public" or "private" rather than the enum name.
     */
    override fun toString(): String {
        return key
    }
}
