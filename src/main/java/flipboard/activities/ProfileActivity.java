/*
 * Hosts the profile screen: onCreate sets up a white toolbar with a divider as the action bar,
 * then adds a ProfileFragment that gets the launching intent's extras as its arguments.
 */
package flipboard.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import flipboard.gui.actionbar.FLToolbar;

import ji.Layouts;
import ji.ResIds;
import ji.StringRes;

public class ProfileActivity extends BaseActivity {
    @Override
    public String getScreenName() {
        return "profile";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBottomSheetEnabled(true);
        setContentView(Layouts.activity_profile);
        FLToolbar toolbar = (FLToolbar) findViewById(ResIds.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(StringRes.profile_title);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setDividerEnabled(true);

        View container = findViewById(ResIds.fragment_container);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment tagged PROFILE, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new ProfileFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment, "PROFILE").commit();
        }
    }
}
