// Stand-in for App Center Crashes: a file attached to a crash report.
package com.microsoft.appcenter.crashes.ingestion.models

class ErrorAttachmentLog private constructor(val text: String, val fileName: String) {
	companion object {
		@JvmStatic
		fun attachmentWithText(text: String, fileName: String) = ErrorAttachmentLog(text, fileName)
	}
}
