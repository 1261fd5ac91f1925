// Stand-in for App Center Crashes. Once started, an uncaught exception is reported to logcat
// together with the attachments the listener gives for it, then handed on to the handler that was
// there before. Nothing is sent to App Center.
package com.microsoft.appcenter.crashes

import android.util.Log
import com.microsoft.appcenter.crashes.model.ErrorReport

object Crashes {
	private const val TAG = "AppCenterCrashes"

	@Volatile
	private var listener: AbstractCrashesListener? = null
	private var started = false

	@JvmStatic
	fun setListener(listener: AbstractCrashesListener) {
		this.listener = listener
	}

	@Synchronized
	internal fun start() {
		if (started) return
		started = true
		val previous = Thread.getDefaultUncaughtExceptionHandler()
		Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
			try {
				report(ErrorReport(thread.name, throwable))
			} finally {
				previous?.uncaughtException(thread, throwable)
			}
		}
	}

	private fun report(report: ErrorReport) {
		Log.e(TAG, "Crash in thread ${report.threadName}", report.throwable)
		listener?.getErrorAttachments(report)?.forEach {
			Log.e(TAG, "Attachment ${it.fileName}:\n${it.text}")
		}
	}
}
