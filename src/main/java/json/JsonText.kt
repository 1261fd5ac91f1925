@file:JvmName("JsonText")

package json

import com.google.gson.GsonBuilder

private val prettyGson = GsonBuilder().setPrettyPrinting().serializeNulls().create()

/** Reads [json] as a [type]; null for null or unreadable text. */
fun <T> fromJson(json: String?, type: Class<T>): T? = ItemDebugger.fromJson(json, type)

/** The value as indented JSON, for people to read; null for null. */
fun Any?.toPrettyJson(): String? = this?.let { prettyGson.toJson(it) }
