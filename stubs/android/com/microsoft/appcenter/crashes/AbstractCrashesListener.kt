// Stand-in for App Center Crashes: the app's hooks into crash reporting.
package com.microsoft.appcenter.crashes

import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog
import com.microsoft.appcenter.crashes.model.ErrorReport

abstract class AbstractCrashesListener {
	/** Files to attach to the report of a crash; none by default. */
	open fun getErrorAttachments(report: ErrorReport): Iterable<ErrorAttachmentLog>? = null
}
