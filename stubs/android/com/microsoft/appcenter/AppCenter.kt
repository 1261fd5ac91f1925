// Stand-in for the Microsoft App Center SDK: starts the given services for the app. Of the
// services only Crashes is stood in for; nothing is sent to App Center.
package com.microsoft.appcenter

import android.app.Application
import com.microsoft.appcenter.crashes.Crashes

object AppCenter {
	private var appSecret: String? = null

	@JvmStatic
	@Synchronized
	fun start(application: Application, appSecret: String, vararg services: Class<*>) {
		this.appSecret = appSecret
		if (Crashes::class.java in services) {
			Crashes.start()
		}
	}
}
