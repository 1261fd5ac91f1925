package flipboard.util

import android.util.Log

/**
 * A named log channel. Lines go to the Android log under the app tag; every logger other than
 * the main one adds its name after the tag ("tag: name"). A disabled logger drops its lines.
 */
class Logger(val name: String, enabled: Boolean = true) {

    var isEnabled: Boolean = enabled

    /** The same flag as [isEnabled], for callers that ask for it as a call. */
    @JvmName("checkEnabled")
    fun isEnabled(): Boolean = isEnabled

    val isLoggable: Boolean
        get() = isEnabled

    @JvmName("checkLoggable")
    fun isLoggable(): Boolean = isEnabled

    /** The name this logger adds after the tag. */
    val prefix: String
        get() = name

    fun name(): String = name

    fun description(): String = name

    /** The Android log tag this logger writes under. */
    fun tag(): String = if (this === main) tag else "$tag: $name"

    fun debug(message: String, vararg args: Any?) = write(Log.DEBUG, message, args)

    fun info(message: String, vararg args: Any?) = write(Log.INFO, message, args)

    fun warning(message: String, vararg args: Any?) = write(Log.WARN, message, args)

    fun warn(message: String, vararg args: Any?) = write(Log.WARN, message, args)

    fun error(message: String, vararg args: Any?) = write(Log.ERROR, message, args)

    fun error(throwable: Throwable) = logException(throwable)

    fun log(message: String) = write(Log.INFO, message, emptyArray())

    fun log(throwable: Throwable) = logException(throwable)

    fun logException(throwable: Throwable) {
        if (isEnabled) {
            Log.e(tag(), throwable.toString(), throwable)
        }
    }

    private fun write(priority: Int, message: String, args: Array<out Any?>) {
        if (isEnabled) {
            Log.println(priority, tag(), format(message, args))
        }
    }

    override fun toString(): String = "Logger($name)"

    enum class Level(internal val priority: Int) {
        DEBUG(Log.DEBUG),
        ERROR(Log.ERROR),
    }

    /** Reports throwables that are caught and not rethrown; it logs them on [errors]. */
    object ErrorReporter {
        @JvmStatic
        fun tag(): String = Logger.tag

        @JvmStatic
        fun name(): String = Logger.tag

        @JvmStatic
        fun instance(): ErrorReporter = this

        fun report(throwable: Throwable) = errors.logException(throwable)
    }

    companion object {
        /** The tag of every line the app logs. */
        const val tag = "app"
        const val appTag = tag
        const val defaultTag = tag

        /** The main logger: its lines carry the bare tag. */
        @JvmField val main = Logger("main")
        @JvmField val ROOT = main
        @JvmField val root = main
        @JvmField val base = main
        @JvmField val defaultLogger = main
        @JvmField val instance = main

        @JvmField val errors = Logger("errors")
        @JvmField val crashlytics = Logger("crashlytics")
        @JvmField val errorReporter = ErrorReporter

        @JvmStatic fun create(name: String) = Logger(name)

        @JvmStatic fun getLogger(name: String) = Logger(name)

        @JvmStatic fun newLogger(name: String) = Logger(name)

        @JvmStatic @JvmOverloads fun forTag(name: String, enabled: Boolean = true) = Logger(name, enabled)

        /** A logger for [name] under [parent]: it is on when the parent is. */
        @JvmStatic fun withTag(parent: Logger, name: String) =
            Logger(if (parent === main) name else "${parent.name}/$name", parent.isEnabled)

        /** Logs on the main logger at [level]. */
        @JvmStatic fun log(level: Level, message: String, vararg args: Any?) =
            main.write(level.priority, message, args)

        /**
         * Keeps the first [visible] characters of [value] and replaces the rest with '*', so an id
         * can be logged without giving it away.
         */
        @JvmStatic fun mask(visible: Int, value: String?): String? {
            if (value == null || value.length <= visible) return value
            return value.substring(0, visible) + "*".repeat(value.length - visible)
        }

        /**
         * Formats like String.format, where %E stands for a throwable (written with its stack
         * trace). A message without arguments is kept as it is.
         */
        internal fun format(message: String, args: Array<out Any?>): String {
            if (args.isEmpty()) return message
            val values = args.map { if (it is Throwable) Log.getStackTraceString(it) else it }.toTypedArray()
            return String.format(message.replace("%E", "%s"), *values)
        }
    }
}
