package sections

import android.content.Context
import core.AppInfo

/** The store of what the user follows. */
class FollowStore(val context: Context, val appInfo: AppInfo)
