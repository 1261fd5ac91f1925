/*
 * Runs the first launch with no first_launch_done preference, so the launcher, or a link, lands on
 * the topic picker. Each test moves the picker's FlipView to its next page, where the topic tiles
 * carry a FirstRunSection tag. It then continues, stops the API server before continuing, or backs
 * out. Results are read from the user's sections, the started home intent, the latest dialog, and
 * the alarms Robolectric records.
 */
package flipboard.activities

import android.app.AlarmManager
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import flipboard.app.AppUnderTest
import flipboard.app.R
import flipboard.flip.FlipView
import flipboard.home.TabletTocActivity
import flipboard.model.FirstRunSection
import flipboard.receivers.FirstLaunchReminderReceiver
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/**
 * The first launch: a new user picks topics on the topic picker the launcher opens and continues;
 * the first sections are built and the home opens; sections that can't load leave only the error
 * dialog. Leaving the picker unfinished schedules the reminder alarm for the app's reminder receiver.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FirstLaunchTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    /**
     * Collects every view of the given type in the tree, root included, depth-first.
     */
    private fun <T : View> find(view: View, type: Class<T>): List<T> {
        val found = ArrayList<T>()
        if (type.isInstance(view)) found += type.cast(view)
        if (view is ViewGroup) (0 until view.childCount).forEach { found += find(view.getChildAt(it), type) }
        return found
    }

    @Test
    fun `picked topics become the new user's first sections`() {
        // No preferences are passed, so the app still needs its first launch.
        val app = AppUnderTest.start().also { app = it }
        val picker = app.open(app.launcherIntent()) as FirstLaunchCategoryPickerActivity

        // Moves past the picker's first page; the tiles are searched for after this.
        find(picker.window.decorView, FlipView::class.java).single().next()
        app.settle()
        // Topic tiles are recognized by their FirstRunSection tag.
        val tiles = find(picker.window.decorView, View::class.java).filter { it.tag is FirstRunSection }
        val travel = tiles.single { (it.tag as FirstRunSection).title == "Travel" }
        travel.performClick()
        assertTrue(travel.isSelected)
        picker.findViewById<View>(R.id.first_launch_continue).performClick()
        app.settle(60)

        // The check covers science as well as travel, though only Travel is tapped here.
        val ids = FlipboardManager.instance.user.sections.map { it.remoteId }
        assertTrue(ids.toString(), ids.containsAll(listOf("flipboard/topic/science", "flipboard/topic/travel")))
        // Continuing completed the first launch.
        assertFalse(FlipboardManager.instance.needsFirstLaunch())
        val home = shadowOf(app.application).nextStartedActivity
        assertEquals(TabletTocActivity::class.java.name, home.component!!.className)
    }

    @Test
    fun `a first launch whose sections can't load shows the error without the loading dialog`() {
        val app = AppUnderTest.start().also { app = it }
        val picker = app.open(app.launcherIntent()) as FirstLaunchCategoryPickerActivity

        find(picker.window.decorView, FlipView::class.java).single().next()
        app.settle()
        // Stopping the API server before continuing makes the section loads fail.
        app.servers.api.stop()
        picker.findViewById<View>(R.id.first_launch_continue).performClick()
        app.settle(60)

        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        // progressDialog is null, so no loading dialog is left beside the error.
        assertNull(picker.progressDialog)
    }

    @Test
    fun `a new user's first link opens the topic picker with the server's topics`() {
        val app = AppUnderTest.start().also { app = it }
        // The link is answered with the topic picker rather than the profile.
        val picker = app.open(app.linkIntent("flipboard://showprofile"))

        assertEquals(FirstLaunchCategoryPickerActivity::class.java, picker.javaClass)
        // The picker stays open instead of finishing.
        assertFalse(picker.isFinishing)
        find(picker.window.decorView, FlipView::class.java).single().next()
        app.settle()
        val topics = find(picker.window.decorView, View::class.java).mapNotNull { (it.tag as? FirstRunSection)?.title }
        assertTrue(topics.toString(), topics.containsAll(listOf("Science", "Travel")))
    }

    @Test
    fun `leaving the first launch unfinished schedules the reminder`() {
        val app = AppUnderTest.start().also { app = it }
        val picker = app.open(app.launcherIntent()) as FirstLaunchCategoryPickerActivity

        // The user leaves the picker without continuing: the screen is closed and destroyed.
        picker.onBackPressed()
        assertTrue(picker.isFinishing)
        // onBackPressed only marks the screen as finishing; the Robolectric controller, read from
        // the shadow's private field, then pauses, stops and destroys it so its teardown runs.
        ReflectionHelpers.getField<ActivityController<*>>(shadowOf(picker), "controller").pause().stop().destroy()
        app.settle()

        val alarms = shadowOf(app.application.getSystemService(AlarmManager::class.java))
        // single: exactly one alarm is scheduled.
        val alarm = alarms.scheduledAlarms.single()
        // The alarm's repeat interval, in milliseconds.
        assertEquals(172_800_000L, alarm.interval)
        // The alarm's PendingIntent is inspected through its shadow.
        val reminder = shadowOf(alarm.operation)
        assertTrue(reminder.isBroadcastIntent)
        assertEquals(FirstLaunchReminderReceiver::class.java.name, reminder.savedIntent.component!!.className)
        assertEquals("action_alarm_reminder", reminder.savedIntent.getStringExtra("extra_alarm_action"))
        // The package resolves exactly one receiver for the saved intent, and it is the reminder
        // receiver.
        assertEquals(FirstLaunchReminderReceiver::class.java.name,
            app.application.packageManager.queryBroadcastReceivers(reminder.savedIntent, 0).single().activityInfo.name)
    }
}
