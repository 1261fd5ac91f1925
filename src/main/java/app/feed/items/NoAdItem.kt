/*
 * Package item for the no-ad case; it passes false for the base class's three boolean flags.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes
import flipboard.service.AdManager

class NoAdItem(adHolder: AdManager.PendingAd) : AdPackageItem<AdManager.PendingAd>(ViewTypes.ViewType.AD_NO_AD, adHolder, false, false, false)
