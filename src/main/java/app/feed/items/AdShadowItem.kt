/*
 * Feed entry that wraps a pending ad under the AD_SHADOW view type.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes.ViewType
import flipboard.service.AdManager

class AdShadowItem(
    adHolder: AdManager.PendingAd
) : AdPackageItem<AdManager.PendingAd>(ViewType.AD_SHADOW, adHolder)
