/*
 * Hosts a ServiceListFragment built from four string extras of the launching intent: account id,
 * page key, title and section list item. Each extra is null when it is absent.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import aj.ServiceListFragment;

import ji.Layouts;
import ji.ResIds;

public class ServiceListActivity extends BaseActivity {
    @Override
    public String getScreenName() {
        return "service_list";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_service_list);
        View container = findViewById(ResIds.fragment_container);
        Intent intent = getIntent();
        ServiceListFragment fragment = ServiceListFragment.newInstance(intent.getStringExtra("key_account_id"),
                intent.getStringExtra("key_pagekey"), intent.getStringExtra("key_title"),
                intent.getStringExtra("key_section_list_item"));

        // The fragment is built on every create but added only on a fresh start, because a
        // recreated activity gets its earlier fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), fragment, "SERVICE_LIST")
                    .commit();
        }
    }
}
