/*
 * Wraps a pending ad as a package item of the constructed native DFP view type.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes
import flipboard.service.AdManager

class DfpAdItem(adHolder: AdManager.PendingAd) : AdPackageItem<AdManager.PendingAd>(ViewTypes.ViewType.AD_CONSTRUCTED_NATIVE_DFP, adHolder)
