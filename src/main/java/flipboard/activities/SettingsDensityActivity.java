/*
 * Shows a settings list for choosing feed density, with one row for the user's global setting and
 * one for a single section, and applies the value that is picked. loadItems builds groups of
 * MenuItem2 rows and DensityAdapter flattens them into list positions. A row click opens
 * showDensityPicker, which writes the choice to the user or to the section, then rebuilds the rows
 * and refreshes the adapter. loadItems must run before the adapter is first queried, because the
 * adapter reads groups directly.
 */
package flipboard.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import app.dialog.DialogListenerAdapter;
import app.dialog.OptionsDialogFragment;
import app.util.Strings;

import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.TextDisplayView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import res.Layouts;
import res.ResIds;
import res.StringRes;
import androidx.fragment.app.DialogFragment;

public class SettingsDensityActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Replaced as a whole by each loadItems call; the adapter shows the new rows only after
     * notifyDataSetChanged.
     */
    ArrayList<ItemGroup> groups;
    DensityAdapter adapter;
    /**
     * Backs the checkbox rows in getView; onCreate opens it as "flipboard_settings" with mode 0
     * (private).
     */
    SharedPreferences prefs2;

    /**
     * Maps a stored override to its label: "highDensity" gives density_high and "lowDensity" gives
     * density_low. Any other non-null value, such as "smartDensity", gives density_smart. A null
     * override gives density_smart when fallbackToDefault is true, as for the global row, and
     * density_use_default otherwise, as for the section row.
     */
    public static String getDensityLabel(String override, boolean fallbackToDefault) {
        String smart = FlipboardManager.getInstance2().getResources().getString(StringRes.density_high);
        String low = FlipboardManager.getInstance2().getResources().getString(StringRes.density_low);
        String defaultText = FlipboardManager.getInstance2().getResources().getString(StringRes.density_smart);
        String smartDensity = FlipboardManager.getInstance2().getResources().getString(StringRes.density_use_default);
        if (override == null) {
            if (fallbackToDefault) {
                return defaultText;
            }
            return smartDensity;
        } else if (override.equals("highDensity")) {
            return smart;
        } else if (override.equals("lowDensity")) {
            return low;
        }
        return defaultText;
    }

    /**
     * Rebuilds groups from the stored values: a single group holding a header, the global row and,
     * when the target section is found, a section row. Each row captures its override when it is
     * built, so the rows must be rebuilt after a change to show the new value and to preselect it
     * in the next picker.
     */
    void loadItems() {
        groups = new ArrayList<>();
        ItemGroup globalGroup = new ItemGroup(getString(StringRes.density_header));
        groups.add(globalGroup);

        final String overrideType = FlipboardManager.getInstance2().getUser().getUserState().state.data.prominenceOverrideType;
        MenuItem2 globalDefaultStyle = new MenuItem2(FlipboardManager.getInstance2().getResources().getString(StringRes.density_global_title)) {
            @Override
            String getSubtitle() {
                return getDensityLabel(overrideType, true);
            }

            @Override
            public void onClick() {
                showDensityPicker(null, overrideType);
            }
        };
        globalGroup.items.add(globalDefaultStyle);

        // Without an extra_section_id extra, the section row targets a fixed section id; when
        // findSectionById returns null, only the global row is shown.
        String extraSectionId = getIntent().getStringExtra("extra_section_id");
        if (extraSectionId == null) {
            extraSectionId = "auth/flipboard/coverstories";
        }
        final Section section = FlipboardManager.getInstance2().getUser().findSectionById(extraSectionId);
        if (section != null) {
            final String originalSectionOverrideType = section.getMeta().getProminenceOverrideType();

            MenuItem2 sectionDensity = new MenuItem2(Strings.format(FlipboardManager.getInstance2().getResources().getString(StringRes.density_section_title_format), section.getTitle())) {
                @Override
                String getSubtitle() {
                    return getDensityLabel(originalSectionOverrideType, false);
                }

                @Override
                public void onClick() {
                    showDensityPicker(section, originalSectionOverrideType);
                }
            };
            globalGroup.items.add(sectionDensity);
        }
    }

    /**
     * Opens a single-choice dialog whose labels and stored values are parallel lists. For a
     * section, use-default, smart, high and low map to null, "smartDensity", "highDensity" and
     * "lowDensity". For the global setting (section null), smart, high and low map to null,
     * "highDensity" and "lowDensity". A pick writes the matching value to the section's meta and
     * saves it, or writes it to the user.
     */
    void showDensityPicker(final Section section, final String selectedValue) {
        OptionsDialogFragment ppiFragment = new OptionsDialogFragment();
        String smart = FlipboardManager.getInstance2().getResources().getString(StringRes.density_high);
        String low = FlipboardManager.getInstance2().getResources().getString(StringRes.density_low);
        String defaultText = FlipboardManager.getInstance2().getResources().getString(StringRes.density_smart);
        String smartDensity = FlipboardManager.getInstance2().getResources().getString(StringRes.density_use_default);
        String[] densities;
        final List<String> densityValues;

        if (section != null) {
            densities = new String[]{smartDensity, defaultText, smart, low};
            densityValues = Arrays.asList(null, "smartDensity", "highDensity", "lowDensity");
        } else {
            densities = new String[]{defaultText, smart, low};
            densityValues = Arrays.asList(null, "highDensity", "lowDensity");
        }

        // indexOf also matches null, so an unset override preselects choice 0, while a section set
        // to "highDensity" gives 2. A value missing from the list, such as "smartDensity" in the
        // global picker, gives -1.
        final int originalIndex = densityValues.indexOf(selectedValue);

        ppiFragment.setChoices(densities, originalIndex);
        ppiFragment.setTitle(FlipboardManager.getInstance2().getContext().getString(StringRes.density_header));
        ppiFragment.setListener(new DialogListenerAdapter() {
            @Override
            public void onItemClick(DialogFragment dialog, int which) {
                super.onItemClick(dialog, which);
                // Re-picking the preselected choice writes nothing; with originalIndex -1, every
                // pick is written.
                if (which != originalIndex) {
                    if (section != null) {
                        section.getMeta().setProminenceOverrideType(densityValues.get(which));
                        section.saveChanges();
                    } else {
                        FlipboardManager.getInstance2().getUser().setProminenceOverrideType(densityValues.get(which));
                    }
                }
                // Rows are rebuilt after every pick, so subtitles and the values captured for the
                // next picker reflect what was just saved.
                loadItems();
                adapter.notifyDataSetChanged();
            }
        });
        ppiFragment.showIfAlive(this, "display_options");
    }

    @Override
    public String getScreenName() {
        return "settings_density";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(Layouts.settings_density);
        getToolbar().setTitle(getText(StringRes.settings_density_title));
        ListView list = (ListView) findViewById(ResIds.density_list);
        prefs2 = getSharedPreferences("flipboard_settings", 0);
        loadItems();
        adapter = new DensityAdapter();
        list.setAdapter(adapter);

        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Delegates to the row's onClick; header rows keep MenuItem2's empty onClick, so tapping
        // them does nothing.
        adapter.getItem(position).onClick();
    }

    /**
     * Row model shared by headers and setting rows. The density rows override getSubtitle and
     * onClick as anonymous subclasses, while prefKey, hasCheckbox and imageUrl drive the optional
     * checkbox and image in getView.
     */
    private static class MenuItem2 {
        String title;
        String prefKey;
        boolean defaultValue;
        boolean isHeader;
        boolean hasCheckbox;
        String subtitle;
        String imageUrl;

        MenuItem2(String title, String subtitle, String prefKey, boolean hasCheckbox, boolean defaultValue) {
            this.imageUrl = null;
            this.title = title;
            this.subtitle = subtitle;
            this.prefKey = prefKey;
            this.hasCheckbox = hasCheckbox;
            this.defaultValue = defaultValue;
        }

        MenuItem2(String title) {
            this(title, null, null, false, false);
        }

        MenuItem2(String title, boolean header) {
            this.imageUrl = null;
            this.title = title;
            hasCheckbox = false;
            isHeader = header;
        }

        String getSubtitle() {
            return subtitle;
        }

        String getTitle() {
            return title;
        }

        void onClick() {
        }
    }

    /**
     * Every group starts with a header row built from its title, so a group's size includes that
     * header.
     */
    private static class ItemGroup {
        ArrayList<MenuItem2> items;

        public ItemGroup(String title) {
            items = new ArrayList<>();
            items.add(new MenuItem2(title, true));
        }
    }

    class DensityAdapter extends BaseAdapter {
        /**
         * Total rows across all groups; with the one group from loadItems this is 3 when the
         * section row exists and 2 otherwise.
         */
        public int getCount() {
            int n = 0;
            for (ItemGroup group : groups) {
                n += group.items.size();
            }
            return n;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * Walks the groups, subtracting each group's size until the position falls inside one. For
         * groups of sizes 3 and 2, position 4 skips the first group (offset 1) and returns item 1
         * of the second. A position past the end returns null.
         */
        public MenuItem2 getItem(int position) {
            int offset = position;
            boolean done = false;
            MenuItem2 item = null;

            for (int i = 0; i < groups.size() && !done; i++) {
                ItemGroup group = groups.get(i);
                if (group.items.size() <= offset) {
                    offset -= group.items.size();
                } else {
                    item = group.items.get(offset);
                    done = true;
                }
            }
            return item;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final MenuItem2 item = getItem(position);
            // Headers and setting rows use different layouts; getItemViewType keeps a recycled
            // convertView within its own type, so the lookups below match the inflated layout.
            if (item.isHeader) {
                if (view == null) {
                    view = getLayoutInflater().inflate(Layouts.settings_density_header, null);
                }
                FLStaticTextView label = (FLStaticTextView) view.findViewById(ResIds.header_title);
                if (label == null) {
                    return view;
                }
                label.setText(item.title.toUpperCase());
            } else {
                if (view == null) {
                    view = getLayoutInflater().inflate(Layouts.settings_density_item, null);
                }
                TextDisplayView titleTextView = (TextDisplayView) view.findViewById(ResIds.item_title);
                if (titleTextView == null) {
                    return view;
                }
                titleTextView.setText(item.getTitle());
                TextDisplayView subtitleTextView = (TextDisplayView) view.findViewById(ResIds.item_subtitle);

                if (subtitleTextView != null) {
                    String subtitle = item.getSubtitle();
                    if (subtitle != null) {
                        subtitleTextView.setText(subtitle);
                        subtitleTextView.setVisibility(View.VISIBLE);
                    } else {
                        // A null subtitle hides the view, so a recycled row does not keep showing
                        // earlier text.
                        subtitleTextView.setVisibility(View.GONE);
                    }
                }

                final CheckBox checkBox = (CheckBox) view.findViewById(ResIds.item_checkbox);
                if (item.hasCheckbox) {
                    checkBox.setVisibility(View.VISIBLE);
                    // Checkbox state is read from prefs2 under the row's prefKey and falls back to
                    // defaultValue when nothing is stored.
                    checkBox.setChecked(prefs2.getBoolean(item.prefKey, item.defaultValue));
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In read-only mode the tap still toggles the box on screen, but
                            // nothing is written to prefs2.
                            if (appManager.isReadOnly()) {
                                return;
                            }
                            prefs2.edit().putBoolean(item.prefKey, checkBox.isChecked()).apply();
                        }
                    });
                } else {
                    // The listener is cleared because a recycled view may still carry one bound to
                    // another row's prefKey.
                    checkBox.setOnClickListener(null);
                    checkBox.setVisibility(View.INVISIBLE);
                }
                FLMediaView imageView = (FLMediaView) view.findViewById(ResIds.item_image);
                // The image is loaded only when imageUrl is set and hidden otherwise, so a
                // recycled row shows no stale image.
                if (item.imageUrl != null) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageLoader.createBuilder(SettingsDensityActivity.this).load(item.imageUrl).into(imageView);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Must agree with getItemViewType, which returns 0 for headers and 1 for all other
            // rows.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).isHeader ? 0 : 1;
        }
    }
}
