package flipboard.activities;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The compat layer under every screen of the app: injection hook, window and header setup, and
 * the hooks screens override.
 */
public abstract class BaseCompatActivity extends AppCompatActivity {

    /**
     * When false, a screen handles its own gestures: the swipe-back and key paging of
     * {@link BaseActivity} are skipped.
     */
    public boolean defaultBehaviorEnabled = true;

    /**
     * Injects the screen's members. Screens built by the app component override it and run it
     * once a context is available.
     */
    protected void inject() {
    }

    /** Called when the items of the screen's section have loaded. */
    public void onSectionItemsLoaded(Section section, List<FeedItem> items) {
    }

    /** The view holding the screen's main content. */
    public View getMainContentView() {
        return findViewById(android.R.id.content);
    }

    /** Shows or hides the screen's header (its action bar), where it has one. */
    public void setHeaderEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (enabled) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    /**
     * Sets the window up as a floating panel or as a full screen, and whether what lies behind it
     * is dimmed.
     */
    public void setUpWindow(boolean floating, boolean dimBehind) {
        Window window = getWindow();
        if (floating) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        if (dimBehind) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
