/*
 * Binds a pending ad from the ad manager to the constructed native ad view type.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes.ViewType
import flipboard.service.AdManager

class ConstructedAdItem(adHolder: AdManager.PendingAd) : AdPackageItem<AdManager.PendingAd>(ViewType.AD_CONSTRUCTED_NATIVE, adHolder)
