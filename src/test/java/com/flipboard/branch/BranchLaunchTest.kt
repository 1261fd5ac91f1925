package com.flipboard.branch

import android.content.Intent
import android.net.Uri
import flipboard.activities.LaunchActivity
import flipboard.app.AppUnderTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/**
 * An attribution link's screen: once the attribution session has started (the app's own client,
 * with the Branch setting off, reports no referring link), it hands over to the launch screen,
 * opened from the attribution source.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class BranchLaunchTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `an attribution link hands over to the launch screen`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val intent = Intent(app.application, BranchLaunchActivity::class.java).setData(Uri.parse("https://link.example/abc"))

        val activity = Robolectric.buildActivity(BranchLaunchActivity::class.java, intent).setup().get()
        app.settle()

        val next = shadowOf(app.application).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, next.component?.className)
        assertEquals("branch_deep_link", next.getStringExtra(LaunchActivity.EXTRA_NAV_FROM))
        assertTrue(activity.isFinishing)
    }
}
