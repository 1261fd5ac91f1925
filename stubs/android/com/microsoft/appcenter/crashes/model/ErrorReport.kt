// Stand-in for App Center Crashes: the report of one crash.
package com.microsoft.appcenter.crashes.model

class ErrorReport internal constructor(val threadName: String, val throwable: Throwable)
