/*
 * Hosts one of several screens, chosen by an integer fragment type passed in the launching intent.
 * The two static builders pack the title, type, navigation source and toolbar style into extras.
 * onCreate reads them back, builds the matching fragment, picks a layout with or without a
 * toolbar, and puts the fragment into the container. The stored type also drives getScreenName and
 * the exit transition in finish, and onDestroy clears the visible hint that onCreate set.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import account.AccountsFragment;
import app.mastodon.connect.MastodonConnectFragment;
import discover.DiscoverFragment;
import flipboard.gui.NameEntryFragment;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.FindFriendsFragment;
import flipboard.gui.section.MagazineGridFragment;
import flipboard.gui.section.PlaceholderFragment;
import flipboard.gui.section.SuggestedUsersFragment;

import java.util.List;

import res.AnimationResources;
import res.Layouts;
import res.ResIds;

import ui.RequestLogFragment;
import app.util.CollectionUtils;

public class GenericFragmentActivity extends BaseActivity {
    /**
     * Types 16 and 26 get a layout without a toolbar, so for them no toolbar is looked up and any
     * title extra is ignored.
     */
    private static final List<Integer> TOOLBARLESS_TYPES = CollectionUtils.listOf(new Integer[]{16, 26});
    private Fragment fragment;
    /**
     * Set from the extras in onCreate. It stays 0 when the activity finishes for lack of extras,
     * and 0 matches no case in either switch.
     */
    private int fragmentType;

    /**
     * Passes toolbar style 0, which onCreate maps to the default toolbar layout rather than the
     * wide one.
     */
    public static Intent createIntent(Context context, String title, int fragmentType, String navFrom) {
        return createIntentWithToolbarStyle(context, title, fragmentType, navFrom, 0);
    }

    public static Intent createIntentWithToolbarStyle(Context context, String title, int fragmentType, String navFrom, int toolbarStyle) {
        Intent i = new Intent(context, GenericFragmentActivity.class);
        i.putExtra("fragment_title", title);
        i.putExtra("generic_fragment_type", fragmentType);
        i.putExtra("extra_nav_from", navFrom);
        i.putExtra("extra_toolbar_style", toolbarStyle);
        return i;
    }

    /**
     * Any type without a case here, including unknown values, reports unnamed_generic.
     */
    @Override
    public String getScreenName() {
        switch (this.fragmentType) {
            case 2:
                return "accounts";
            case 3:
                return "request_log";
            case 4:
                return "user_list";
            case 5:
                return "suggested_users";
            case 10:
                return "magazine_grid";
            case 12:
                return "magazine_empty";
            case 15:
                return "licenses";
            case 16:
                return "magazine_contributors";
            case 18:
                return "pin_validator";
            case 26:
                return "discover_generic";
            case 27:
                return "generic_webview";
            default:
                return "unnamed_generic";
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is overridden right after super.finish, so only the discover screen (type
        // 26) leaves with its own enter and exit animations.
        if (this.fragmentType == 26) {
            overridePendingTransition(AnimationResources.enter, AnimationResources.exit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // Without extras there is no fragment type to read, so the activity finishes before any
        // layout is set.
        if (extras == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        // A missing type reads as 0, which builds no fragment, so the screen shows only its
        // layout.
        this.fragmentType = extras.getInt("generic_fragment_type", 0);
        String navFrom = extras.getString("extra_nav_from");
        FLToolbar toolbar = null;
        switch (this.fragmentType) {
            case 2:
                this.fragment = AccountsFragment.newInstance(false);
                break;
            case 3:
                this.fragment = new RequestLogFragment();
                break;
            case 4:
                this.fragment = new FindFriendsFragment();
                // This fragment gets the whole extras bundle as its arguments rather than values
                // picked out of it.
                this.fragment.setArguments(extras);
                break;
            case 5:
                this.fragment = SuggestedUsersFragment.newInstance(extras.getString("extra_user_id"), navFrom);
                this.interceptEnabled = false;
                break;
            case 10:
                this.fragment = MagazineGridFragment.newInstance(extras.getString("extra_section_id"), navFrom);
                break;
            case 12:
                this.fragment = new PlaceholderFragment();
                break;
            case 15:
                this.fragment = LicensesFragment.newInstance();
                break;
            case 16:
                this.fragment = MagazineContributorsFragment.newInstance(extras.getString("extra_section_id"));
                break;
            case 18:
                this.fragment = NameEntryFragment.newInstance();
                break;
            case 26:
                this.interceptEnabled = false;
                this.fragment = new DiscoverFragment();
                break;
            case 27:
                this.fragment = FLWebViewFragment.newInstance(extras.getString("extra_url"), navFrom);
                break;
            case 28:
                this.fragment = new MastodonConnectFragment();
                break;
            // Unknown types leave fragment null, so the transaction below is skipped.
            default:
                break;
        }
        String fragmentTitle = extras.getString("fragment_title");
        if (TOOLBARLESS_TYPES.contains(Integer.valueOf(this.fragmentType))) {
            setContentView(Layouts.TOOLBARLESS);
        } else {
            int toolbarStyleResId;
            // Any non-zero style selects the wide toolbar; only 0 gives the default one.
            if (extras.getInt("extra_toolbar_style", 0) == 0) {
                toolbarStyleResId = Layouts.TOOLBAR_DEFAULT;
            } else {
                toolbarStyleResId = Layouts.TOOLBAR_WIDE;
            }
            setContentView(toolbarStyleResId);
            toolbar = (FLToolbar) findViewById(ResIds.TOOLBAR);
            setSupportActionBar(toolbar);
            if (this.fragmentType == 12) {
                toolbar.setDividerEnabled(true);
            }
        }
        // The title is applied only when a title extra was passed and a toolbar exists, so
        // toolbarless types never show it.
        if (!(fragmentTitle == null || toolbar == null)) {
            toolbar.setTitle((CharSequence) fragmentTitle);
        }
        if (this.fragment != null) {
            // commit schedules the transaction rather than running it at once, while the visible
            // hint is set on the new instance straight away.
            getSupportFragmentManager().beginTransaction().replace(ResIds.FRAGMENT_CONTAINER, this.fragment, "generic_fragment_type").commit();
            this.fragment.setUserVisibleHint(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the visible hint set at the end of onCreate.
        if (this.fragment != null) {
            this.fragment.setUserVisibleHint(false);
        }
    }
}
