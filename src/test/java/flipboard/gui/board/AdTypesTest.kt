package flipboard.gui.board

import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.model.ads.AdSize
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AdTypesTest {
    private fun ad(width: Int, height: Int, brandSafety: String? = null) = Ad().apply {
        item = FeedItem().apply { size = AdSize(width, height) }
        brandsafety = brandSafety
    }

    @Test
    fun theServerFlagMarksBrandSafeAds() {
        assertTrue(isBrandSafeAd(ad(300, 250, "1")))
        assertTrue(isBrandSafeAd(ad(300, 250, "TRUE")))
        assertFalse(isBrandSafeAd(ad(300, 250, "0")))
        assertFalse(isBrandSafeAd(ad(300, 250)))
    }

    @Test
    fun displayFormatsGoByTheItemSize() {
        assertTrue(BrandSafety.is300x250(ad(300, 250)))
        assertTrue(BrandSafety.is300x600(ad(300, 600)))
        assertTrue(BrandSafety.is360x470(ad(360, 470)))
        assertFalse(BrandSafety.is300x250(ad(300, 600)))
        assertFalse(BrandSafety.is300x250(Ad()))
    }
}
