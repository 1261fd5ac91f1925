/*
 * Names a magazine's public or private visibility; Gson and toString both use the same key string.
 */
package flipboard.service

import com.google.gson.annotations.SerializedName

/**
 * A magazine's visibility.
 */
enum class MagazineVisibility(val key: String) {

    @SerializedName("public")
    publicMagazine("public"),

    @SerializedName("private")
    privateMagazine("private");

    override fun toString(): String {
        return key
    }
}
