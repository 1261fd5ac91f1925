package app.feed.items

import flipboard.service.AdManager

/**
 * A VAST video ad whose view the ad manager has prepared.
 */
class VastAdItem(adHolder: AdManager.PendingAd) :
    AdPackageItem<AdManager.PendingAd>(PackageItemType.ViewTypes.ViewType.AD_VAST, adHolder)
