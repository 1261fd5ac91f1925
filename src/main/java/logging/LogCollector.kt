@file:JvmName("LogCollector")

package logging

import android.os.Process

/**
 * The recent log lines of this process, for a bug report. When the log cannot be read, the
 * reason is returned in their place.
 */
fun collectLogs(): String = try {
    val process = ProcessBuilder("logcat", "-d", "-v", "threadtime", "--pid=${Process.myPid()}")
        .redirectErrorStream(true)
        .start()
    process.inputStream.bufferedReader().use { it.readText() }
} catch (e: Exception) {
    "The log could not be read: $e"
}
