/*
 * Pairs layout resources with the view ids looked up in them and the types each view must have,
 * then runs three tests over the layouts. The first inflates each table entry on a detached root
 * and checks every id for presence and type. The second inflates every file under
 * src/main/res/layout, attached, under an activity. The third checks the root type of two row
 * layouts.
 */
package res

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import flipboard.activities.AboutActivity
import flipboard.app.R
import flipboard.gui.FLEditText
import flipboard.gui.FLMentionEditText
import flipboard.gui.FLStaticTextView
import flipboard.gui.FLTextView
import flipboard.gui.FLWebView
import flipboard.gui.IconButton
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Inflates the layouts in the app theme and checks that the views the code looks up are there, with
 * the types the code casts them to.
 */
@RunWith(RobolectricTestRunner::class)
class LayoutsInflateTest {
    /**
     * The application wrapped in AppTheme, so the theme attributes the layouts use resolve when
     * they are inflated; all three tests take resources and FrameLayout parents from it.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /**
     * For each layout, the ids expected in it and the class each view must be an instance of: View
     * checks presence only, and an empty list, as for placeholder_fragment, checks only that the
     * layout inflates. Ids from R, Layouts, ResIds and the other packages' classes are all plain
     * ints here. Because this is a map, a layout listed twice would keep only its last list.
     */
    private val layouts: Map<Int, List<Pair<Int, Class<out View>>>> = mapOf(
        Layouts.activity_about to listOf(
            ResIds.about_version to TextView::class.java,
            ResIds.about_compilation_time to TextView::class.java,
            ResIds.about_build_type to TextView::class.java,
            ResIds.about_device_id to TextView::class.java,
            ResIds.about_xiaomi_push to TextView::class.java,
            ResIds.about_post_notification to TextView::class.java,
            ResIds.about_onboarding_tracker_state to TextView::class.java,
            ResIds.about_logo to View::class.java,
            ResIds.about_terms_of_use to View::class.java,
            ResIds.about_privacy_policy to View::class.java,
            ResIds.about_credits to View::class.java,
        ),
        R.layout.activity_report_issue to listOf(
            R.id.report_issue_reporter_layout to TextInputLayout::class.java,
            R.id.report_issue_reporter_input to AutoCompleteTextView::class.java,
            R.id.report_issue_reporter_chips to ViewGroup::class.java,
            R.id.report_issue_area_layout to TextInputLayout::class.java,
            R.id.report_issue_area_input to AutoCompleteTextView::class.java,
            R.id.report_issue_type to AutoCompleteTextView::class.java,
            R.id.report_issue_summary_layout to TextInputLayout::class.java,
            R.id.report_issue_summary to TextView::class.java,
            R.id.report_issue_description_layout to TextInputLayout::class.java,
            R.id.report_issue_description to TextView::class.java,
            R.id.report_issue_screenshot to ImageView::class.java,
            R.id.report_issue_back to View::class.java,
            R.id.report_issue_send to View::class.java,
        ),
        R.layout.layout_follow_discovery_item to listOf(
            R.id.magazine_rec_framing_header to TextView::class.java,
            R.id.magazine_rec_framing_subheader to TextView::class.java,
            R.id.magazine_carousel_list to RecyclerView::class.java,
        ),
        app.res.Layouts.hidden_item to listOf(
            app.res.ResIds.hidden_item_message to TextView::class.java,
            app.res.ResIds.manage_muted_sources to View::class.java,
        ),
        Layouts.TOOLBARLESS to listOf(ResIds.FRAGMENT_CONTAINER to ViewGroup::class.java),
        Layouts.edit_text_dialog to listOf(ResIds.edit_text to EditText::class.java),
        R.layout.dialog_edit_text to listOf(R.id.edit_text to EditText::class.java),
        R.layout.flap_override_base_url_dialog to listOf(R.id.url_text to EditText::class.java),
        Layouts.loading_dialog to listOf(
            ResIds.loading_message to TextView::class.java,
            ResIds.cancel_button to ImageButton::class.java,
            ResIds.progress_bar to ProgressBar::class.java,
        ),
        Layouts.edu_multipage to listOf(
            ResIds.edu_multipage_viewpager to ViewPager2::class.java,
            ResIds.edu_multipage_tablayout to TabLayout::class.java,
        ),
        resources.Layouts.message_toast to listOf(
            resources.ResIds.message_toast_icon to ImageView::class.java,
            resources.ResIds.message_toast_text to TextView::class.java,
        ),
        Layouts.disinterest_topic_row to listOf(
            ResIds.topic_name to TextView::class.java,
            ResIds.disinterest_topic_mute to TextView::class.java,
            ResIds.topic_select to TextView::class.java,
        ),
        Layouts.find_friends_fragment to listOf(
            ResIds.find_friends_list to RecyclerView::class.java,
            ResIds.find_friends_empty to ViewGroup::class.java,
            ResIds.find_friends_empty_title to TextView::class.java,
            ResIds.find_friends_empty_action to TextView::class.java,
        ),
        Layouts.feed_header_today_tab to listOf(
            ResIds.feed_header_today_tab_title to TextView::class.java,
            ResIds.feed_header_today_tab_description to TextView::class.java,
        ),
        Layouts.package_see_more to listOf(ResIds.package_see_more_text to TextView::class.java),
        ji.Layouts.activity_service_list to listOf(ji.ResIds.fragment_container to View::class.java),
        R.layout.profile_login_prompt to listOf(R.id.profile_login_button to View::class.java),
        Layouts.placeholder_fragment to emptyList(),
        R.layout.message_view_item to listOf(R.id.message_view_text to FLTextView::class.java),
        R.layout.settings_density_header to listOf(R.id.header_title to FLStaticTextView::class.java),
        R.layout.toolbar_up_view to listOf(R.id.toolbar_up_text to FLTextView::class.java),
        R.layout.name_entry_fragment to listOf(
            R.id.name_input to FLEditText::class.java,
            R.id.name_submit_button to View::class.java,
        ),
        R.layout.activity_create_custom_magazine to listOf(
            R.id.content_sheet_layout to View::class.java,
            R.id.space_view to View::class.java,
            R.id.title_view to FLEditText::class.java,
            R.id.description_view to FLEditText::class.java,
            R.id.create_button to IconButton::class.java,
            R.id.privacy_text_view to TextView::class.java,
            R.id.privacy_toggle to SwitchCompat::class.java,
            R.id.mode_text_view to TextView::class.java,
            R.id.view_flipper to ViewFlipper::class.java,
        ),
        R.layout.edu_full_screen_sheet to listOf(
            R.id.edu_full_screen_sheet_title to TextView::class.java,
            R.id.edu_full_screen_sheet_description to TextView::class.java,
            R.id.edu_full_screen_sheet_action_primary to IconButton::class.java,
            R.id.edu_full_screen_sheet_image to ImageView::class.java,
            R.id.edu_full_screen_close_button to ImageButton::class.java,
        ),
        R.layout.end_of_feed_actions to listOf(
            R.id.actions_large_share_button to IconButton::class.java,
            R.id.actions_small_share_button to IconButton::class.java,
        ),
        R.layout.service_login_web to listOf(R.id.web_view to FLWebView::class.java),
        R.layout.service_login_web_dialog to listOf(R.id.web_view to FLWebView::class.java),
        R.layout.add_to_magazine_sheet to listOf(
            R.id.magazine_list_container to LinearLayout::class.java,
            R.id.mention_edit_text to FLMentionEditText::class.java,
        ),
        R.layout.comments_activity to listOf(
            R.id.commentsStub to ViewStub::class.java,
            R.id.commentsInputBar to View::class.java,
            R.id.commentsInput to FLMentionEditText::class.java,
            R.id.commentsSendButton to FloatingActionButton::class.java,
        ),
    )

    @Test
    fun layoutsHaveTheViewsTheCodeLooksUp() {
        val inflater = LayoutInflater.from(context)
        // mapOf keeps insertion order, so layouts are checked in table order and the first missing
        // or wrongly typed view stops the test.
        for ((layout, views) in layouts) {
            // The entry name is used only in failure messages, for example "activity_about has no
            // view about_version".
            val name = context.resources.getResourceEntryName(layout)
            // The layout is given a FrameLayout parent but is not attached to it, so the call
            // returns the layout's own top view, where the search starts. A <merge> layout cannot
            // be inflated this way, so none can be listed in the table.
            val root = inflater.inflate(layout, FrameLayout(context), false)
            for ((id, type) in views) {
                // findViewById checks the root and all its descendants, so an id at any depth
                // passes. A ViewStub is found by its own id, as for commentsStub, without being
                // inflated.
                val view = root.findViewById<View>(id)
                val idName = context.resources.getResourceEntryName(id)
                // Names the layout and the id when the view is missing, before the type check
                // would fail on null with a less clear message.
                assertNotNull("$name has no view $idName", view)
                // isInstance accepts subclasses, so an entry passes for the listed class or
                // anything derived from it.
                assertTrue("$name: $idName is a ${view?.javaClass?.name}, not a ${type.name}", type.isInstance(view))
            }
        }
    }

    /**
     * The activity is only constructed by Robolectric, not taken through its lifecycle, and then
     * wrapped in the app theme; any exception from inflating a layout fails the test with that
     * layout's name.
     */
    @Test
    fun everyLayoutOfTheAppInflates() {
        // In one of the app's screens, which the section toolbars' follow button needs.
        val inflater = LayoutInflater.from(ContextThemeWrapper(Robolectric.buildActivity(AboutActivity::class.java).get(), R.style.AppTheme))
        // The path is relative to the working directory, so the test must run from the module's
        // root; if the directory is missing, list() gives null and the !! fails at once.
        val names = java.io.File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }
        for (name in names) {
            // A name with no matching layout resource gives 0, which inflate then rejects, so it
            // is reported as not inflating.
            val layout = context.resources.getIdentifier(name, "layout", context.packageName)
            // Attached to a parent, so that <merge> layouts inflate too.
            val root = runCatching { inflater.inflate(layout, FrameLayout(context), true) }
                .getOrElse { throw AssertionError("$name does not inflate", it) }
            // When attached, inflate returns the FrameLayout parent, so this only holds once the
            // layout has inflated; the exception above is the real check.
            assertNotNull(name, root)
        }
    }

    @Test
    fun rootsHaveTheTypesTheCodeCastsThemTo() {
        // These roots carry no looked-up id, so their types are checked directly and not through
        // the table.
        val inflater = LayoutInflater.from(context)
        // ArrayAdapter takes the whole row as its text view; FLToolbar casts the inflated button
        assertTrue(inflater.inflate(R.layout.report_issue_dropdown_item, FrameLayout(context), false) is TextView)
        assertTrue(inflater.inflate(Layouts.toolbar_personalize_button, FrameLayout(context), false) is ImageView)
    }
}
