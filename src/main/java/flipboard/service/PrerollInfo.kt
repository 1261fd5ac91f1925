package flipboard.service

import android.net.Uri
import flipboard.toolbox.usage.UsageEvent

/**
 * Preroll reason and ad tag URI.
 */
data class PrerollInfo(val reason: UsageEvent.PrerollReason, var adTagUri: Uri? = null)
