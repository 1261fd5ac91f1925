/*
 * Push event carrying a received message's context and raw data map.
 */
package app.push

import android.content.Context

internal class NotificationEvent(private val context: Context, private val data: Map<String, String>) : PushEvent()
