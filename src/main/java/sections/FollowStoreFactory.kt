/*
 * Builds a FollowStore from the given context and app info.
 */
package sections

import android.content.Context
import core.AppInfo

object FollowStoreFactory {
    @JvmStatic
    fun create(context: Context, appInfo: AppInfo): FollowStore = FollowStore(context, appInfo)
}
