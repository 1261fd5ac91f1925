/*
 * Base for feed package items that carry a pending ad. Each assignment to adDrift is copied onto
 * adHolder.ad before the backing field is stored, so both values stay equal.
 */
package app.feed.items

import flipboard.service.AdManager

abstract class AdPackageItem<T : AdManager.PendingAd>(viewType: PackageItemType.ViewTypes.ViewType,
                                                      val adHolder: T,
                                                      fullWidth: Boolean = false,
                                                      topDivider: Boolean = true,
                                                      bottomDivider: Boolean = true):
        PackageItem(viewType, fullWidth, topDivider, bottomDivider) {
    var adDrift: Int = 0
        set(value) {
            adHolder.ad.adDrift = value
            field = value
        }
}
