package flipboard.gui

import android.content.Context
import flipboard.model.ConfigService
import res.R

/**
 * The title of the like action for items of the service.
 */
fun Context.getLikeString(service: ConfigService?): String = getString(R.string.like)
