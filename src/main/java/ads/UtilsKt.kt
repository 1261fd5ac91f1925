/*
 * Extension helpers for snackbars, Material dialog titles and hex string hashes. JvmName keeps the
 * Java facade class named UtilsKt instead of the default UtilsKtKt. The three hash functions all
 * delegate to digest and differ only in the algorithm name.
 */
@file:JvmName("UtilsKt")

package ads

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.security.MessageDigest
import java.util.Locale

/** Hide snackbar (if shown).  */
fun Snackbar.dismissIfShown() {
    if (isShown) {
        dismiss()
    }
}

fun String.md5(): String {
    return digest(this, "MD5")
}

fun String.sha1(): String {
    return digest(this, "SHA-1")
}

fun String.sha256(): String {
    return digest(this, "SHA-256")
}

fun MaterialAlertDialogBuilder.setTitleFromRes(titleId: Int): MaterialAlertDialogBuilder {
    return setUpperTitle(context.getString(titleId))
}

fun MaterialAlertDialogBuilder.setUpperTitle(title: String): MaterialAlertDialogBuilder {
    return setTitle(title.uppercase(Locale.getDefault()))
}

/**
 * Digest string using given algorithm.
 *
 * @param input The string to hash.
 * @param algorithm MD5 | SHA-1 | SHA-256
 * @return The hashed string.
 */
private fun digest(input: String, algorithm: String): String {
    val bytes = input.toByteArray(Charsets.UTF_8)
    // Hashes the UTF-8 bytes. An unknown algorithm name makes getInstance throw
    // NoSuchAlgorithmException.
    val messageDigest = MessageDigest.getInstance(algorithm).digest(bytes)
    val buffer = StringBuilder()
    for (messageDigestByte in messageDigest) {
        // Each byte becomes two lowercase hex digits, with negative bytes printed unsigned (-1
        // gives ff, 10 gives 0a). MD5 therefore yields 32 characters, SHA-1 yields 40 and SHA-256
        // yields 64.
        buffer.append(String.format(Locale.getDefault(), "%02x", messageDigestByte))
    }
    return buffer.toString()
}
