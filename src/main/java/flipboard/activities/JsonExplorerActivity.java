/*
 * Debug browser that shows the JSON behind the user's sections and feed items, one screen per
 * level. Each launch carries a section id, an optional item id and a DisplayType. onCreate looks
 * up the section, finishing if there is none, and then either lists choices through a ListAdapter2
 * subclass or serialises an object into the text view with loadJson. Picking a row starts a new
 * instance of this activity with narrower extras, so navigation is a stack of these screens. The
 * text screens add search highlighting through highlightMatches and a menu action that shares the
 * shown text.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionFeedUpdater;
import flipboard.util.ImageLoader;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import res.Drawables;
import res.Layouts;
import res.MenuResources;
import res.ResIds;
import app.util.CollectionUtils;
import app.util.Observer;

public class JsonExplorerActivity extends BaseActivity {
    /**
     * The screen this instance shows. It is read from the intent in onCreate, defaults to TOP, and
     * is checked again in onResume.
     */
    private DisplayType displayType;
    FeedItem feedItem;
    /**
     * Adapter for the section or item lists. onResume refreshes it only on the ALL_SECTIONS
     * screen.
     */
    private ListAdapter2<?> adapter;
    private ListView listView;
    ProgressBar progressBar;
    Section section;
    String sectionId;
    String feedItemId;
    private FLToolbar toolbar;
    /**
     * Set only on a SECTION screen whose section had no items, and removed again in onDestroy.
     */
    private Observer<Section, Section.UpdateType, Object> sectionListener;
    TextView textView;

    public enum DisplayType {
        ITEM,
        ITEM_COMMENTARY,
        SECTION,
        ALL_SECTIONS,
        TOP
    }

    /**
     * Caches a row's three views in the row's tag so recycled rows skip findViewById. All three
     * adapters share it and the same row layout.
     */
    static class ViewHolder {
        FLMediaView mediaView;
        FLTextView subtitleView;
        FLTextView titleView;

        ViewHolder() {
        }
    }

    /**
     * Rows for the menu of DisplayType choices built in the TOP case; each row summarises what
     * choosing it would open.
     */
    private class DisplayTypeAdapter extends ListAdapter2<DisplayType> {

        public DisplayTypeAdapter(List<DisplayType> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            DisplayType displayType;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(Layouts.LIST_ITEM_JSON, null);
                holder = new ViewHolder();
                holder.mediaView = (FLMediaView) convertView.findViewById(ResIds.MEDIA_VIEW);
                holder.titleView = (FLTextView) convertView.findViewById(ResIds.TITLE_VIEW);
                holder.subtitleView = (FLTextView) convertView.findViewById(ResIds.SUBTITLE_VIEW);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The option list only holds ITEM, ITEM_COMMENTARY, SECTION and ALL_SECTIONS, and
            // holds the item entries only when feedItem exists, so the outer fields read below are
            // set for every row shown.
            displayType = (DisplayType) getItem(position);
            Image mediaImage;
            long dateMills;
            String date;
            String time;
            switch (displayType) {
                case ITEM /*0*/:
                    mediaImage = JsonExplorerActivity.this.feedItem.getAvailableImage();
                    if (mediaImage != null) {
                        ImageLoader.createBuilder(JsonExplorerActivity.this).load(mediaImage).into(holder.mediaView);
                    }
                    holder.titleView.setText(JsonExplorerActivity.this.feedItem.getTitle());
                    // getDateCreated is in seconds. Widening to long before multiplying keeps the
                    // milliseconds from overflowing int: 3,000,000 s gives 3,000,000,000 ms, which
                    // is above the int maximum of 2,147,483,647.
                    dateMills = ((long) JsonExplorerActivity.this.feedItem.getDateCreated()) * 1000;
                    // The same instant is formatted twice, with flags 0 and 1
                    // (DateUtils.FORMAT_SHOW_TIME), to give separate date and time strings for the
                    // subtitle.
                    date = DateUtils.formatDateTime(JsonExplorerActivity.this, dateMills, 0);
                    time = DateUtils.formatDateTime(JsonExplorerActivity.this, dateMills, 1);
                    holder.subtitleView.setText("created " + date + " at " + time);
                    break;
                case ALL_SECTIONS /*3*/:
                    holder.titleView.setText("All Sections");
                    holder.subtitleView.setText(FlipboardManager.getInstance2().getSections().size() + " Sections");
                    holder.mediaView.setImageResource(Drawables.ALL_SECTIONS);
                    break;
                // TOP is never added to the option list, so this case leaves the row as inflated
                // or recycled.
                case TOP /*4*/:
                    break;
                case ITEM_COMMENTARY /*1*/:
                    holder.titleView.setText(JsonExplorerActivity.this.feedItem.getTitle());
                    holder.subtitleView.setText("<Commentary>");
                    break;
                case SECTION /*2*/:
                    // A cover item's image takes precedence. The section's own image URL is used
                    // only when there is no cover item, and nothing loads when the cover item has
                    // no image.
                    FeedItem coverItem = JsonExplorerActivity.this.section.getCoverItem();
                    if (coverItem != null) {
                        mediaImage = coverItem.getAvailableImage();
                        if (mediaImage != null) {
                            ImageLoader.createBuilder(JsonExplorerActivity.this).load(mediaImage).into(holder.mediaView);
                        }
                    } else if (JsonExplorerActivity.this.section.getImageUrl() != null) {
                        ImageLoader.createBuilder(JsonExplorerActivity.this).load(JsonExplorerActivity.this.section.getImageUrl()).into(holder.mediaView);
                    }
                    holder.titleView.setText(JsonExplorerActivity.this.section.getTitle());
                    holder.subtitleView.setText(JsonExplorerActivity.this.section.getItems().size() + " items loaded");
                    break;
            }
            return convertView;
        }
    }

    /**
     * Lists feed items, either a section's loaded items or a group item's children, as handed over
     * by showItems.
     */
    private class FeedItemAdapter extends ListAdapter2<FeedItem> {

        public FeedItemAdapter(List<FeedItem> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(Layouts.LIST_ITEM_JSON, null);
                holder = new ViewHolder();
                holder.mediaView = (FLMediaView) convertView.findViewById(ResIds.MEDIA_VIEW);
                holder.titleView = (FLTextView) convertView.findViewById(ResIds.TITLE_VIEW);
                holder.subtitleView = (FLTextView) convertView.findViewById(ResIds.SUBTITLE_VIEW);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FeedItem feedItem = (FeedItem) this.items.get(position);
            ImageLoader.createBuilder(JsonExplorerActivity.this).load(feedItem.getAvailableImage()).into(holder.mediaView);
            holder.titleView.setText(feedItem.getTitle());
            // Same seconds-to-milliseconds widening as the ITEM row, for the same overflow reason.
            long dateMills = ((long) feedItem.getDateCreated()) * 1000;
            String date = DateUtils.formatDateTime(JsonExplorerActivity.this, dateMills, 0);
            String time = DateUtils.formatDateTime(JsonExplorerActivity.this, dateMills, 1);
            holder.subtitleView.setText("created " + date + " at " + time);
            return convertView;
        }
    }

    /**
     * Lists every section for the ALL_SECTIONS screen; tapping a row opens that section's SECTION
     * screen.
     */
    private class SectionAdapter extends ListAdapter2<Section> {

        public SectionAdapter(List<Section> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(Layouts.LIST_ITEM_JSON, null);
                holder = new ViewHolder();
                holder.mediaView = (FLMediaView) convertView.findViewById(ResIds.MEDIA_VIEW);
                holder.titleView = (FLTextView) convertView.findViewById(ResIds.TITLE_VIEW);
                holder.subtitleView = (FLTextView) convertView.findViewById(ResIds.SUBTITLE_VIEW);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Section section = (Section) this.items.get(position);
            FeedItem coverItem = section.getCoverItem();
            if (coverItem != null) {
                ImageLoader.createBuilder(JsonExplorerActivity.this).load(coverItem.getAvailableImage()).into(holder.mediaView);
            } else {
                ImageLoader.createBuilder(JsonExplorerActivity.this).load(section.getImageUrl()).into(holder.mediaView);
            }
            holder.titleView.setText(section.getTitle());
            int numItems = section.getItems().size();
            // Zero items means nothing is loaded yet. Opening the section takes the SECTION branch
            // that refreshes an empty section.
            if (numItems == 0) {
                holder.subtitleView.setText("Select to fetch new items");
            } else {
                holder.subtitleView.setText(numItems + " items loaded");
            }
            return convertView;
        }
    }

    /**
     * Minimal BaseAdapter over a list. A null list becomes an empty one, so getCount returns 0
     * instead of failing, and each row id is its position.
     */
    private static abstract class ListAdapter2<E> extends BaseAdapter {
        List<E> items;

        public ListAdapter2(List<E> items) {
            this.items = items == null ? new ArrayList<>() : items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public E getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }
    }

    /**
     * Returns fullText with a background-colour span over each occurrence of text, or fullText
     * itself when there is none. The search runs over a copy that is NFD-decomposed, stripped of
     * combining marks and lowercased, so an accented letter matches its plain form; text is used
     * as given. Match positions come from that copy and are clamped to fullText's length. Example:
     * "cafe" in "Café CAFE" searches "cafe cafe", matches at 0 and 5, and spans 0–4 and 5–9 of the
     * original.
     */
    public static CharSequence highlightMatches(String text, String fullText) {
        String lowercaseText = Normalizer.normalize(fullText, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
        int matchLoc = lowercaseText.indexOf(text);
        if (matchLoc < 0) {
            return fullText;
        }
        Spannable sb = new SpannableString(fullText);
        while (matchLoc >= 0) {
            int x = Math.min(matchLoc, fullText.length());
            int y = Math.min(matchLoc + text.length(), fullText.length());
            sb.setSpan(new BackgroundColorSpan(-256), x, y, 33);
            // Search on from the normalized text's own position so the loop always advances
            matchLoc = lowercaseText.indexOf(text, matchLoc + Math.max(text.length(), 1));
        }
        return sb;
    }

    /**
     * Serialises the object inside a runOnIo task and touches the views only inside the
     * runWhenReady callback. The callback swaps the progress bar for the text and shows "Could not
     * load JSON" when toJson returns null.
     */
    private void loadJson(final Object json) {
        FlipboardManager.getInstance2().runOnIo(new Runnable() {
            @Override
            public void run() {
                final String response = CollectionUtils.toJson(json);
                FlipboardManager.getInstance2().runWhenReady(new Runnable() {
                    @Override
                    public void run() {
                        TextView textView = JsonExplorerActivity.this.textView;
                        textView.setText(response == null ? "Could not load JSON" : response);
                        // 0 and 8 are View.VISIBLE and View.GONE: the text appears and the
                        // progress bar is removed from layout.
                        textView.setVisibility(0);
                        JsonExplorerActivity.this.progressBar.setVisibility(8);
                    }
                });
            }
        });
    }

    @Override
    protected void applyOrientation() {
        setRequestedOrientation(2);
    }

    /**
     * Builds an intent for another screen of this explorer. DisplayType is an enum, so it travels
     * as a Serializable extra and comes back through getSerializableExtra in onCreate.
     */
    public Intent createIntent(final DisplayType displayType, String sectionId, String feedItemId) {
        Intent intent = new Intent(this, JsonExplorerActivity.class);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("feedItemId", feedItemId);
        intent.putExtra("displayType", displayType);
        return intent;
    }

    /**
     * Serves both a section's items and a group item's children. Tapping a row opens an ITEM
     * screen for that item's id under the same section id, and the new screen looks the item up in
     * that section.
     */
    void showItems(List<FeedItem> items, String title) {
        this.toolbar.setTitle((CharSequence) title);
        this.adapter = new FeedItemAdapter(items);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(JsonExplorerActivity.this, JsonExplorerActivity.class);
                intent.putExtra("sectionId", JsonExplorerActivity.this.sectionId);
                // getItemAtPosition accounts for the header button on the SECTION screen, so each
                // position maps to its feed item and not to the header.
                intent.putExtra("feedItemId", ((FeedItem) adapterView.getItemAtPosition(position)).getId());
                intent.putExtra("displayType", DisplayType.ITEM);
                JsonExplorerActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public String getScreenName() {
        return "json_explorer";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is skipped when the activity is already finishing once the base onCreate returns.
        if (!isFinishing()) {
            setContentView(Layouts.ACTIVITY_JSON_EXPLORER);
            this.listView = (ListView) findViewById(ResIds.LIST_VIEW);
            this.textView = (TextView) findViewById(ResIds.TEXT_VIEW);
            this.progressBar = (ProgressBar) findViewById(ResIds.PROGRESS_BAR);
            this.toolbar = (FLToolbar) findViewById(ResIds.TOOLBAR);
            SearchView searchView = (SearchView) findViewById(ResIds.SEARCH_VIEW);
            setSupportActionBar(this.toolbar);
            this.toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only the send item is handled: it shares the text view's current contents as
                    // plain text through ACTION_SEND.
                    if (item.getItemId() != ResIds.MENU_SEND) {
                        return false;
                    }
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.SEND");
                    intent.putExtra("android.intent.extra.TEXT", JsonExplorerActivity.this.textView.getText().toString());
                    intent.setType("text/plain");
                    JsonExplorerActivity.this.startActivity(intent);
                    return true;
                }
            });
            Intent intent = getIntent();
            this.sectionId = intent.getStringExtra("sectionId");
            this.feedItemId = intent.getStringExtra("feedItemId");
            this.section = FlipboardManager.getInstance2().getUser().getSectionById(this.sectionId);
            // Every screen needs the section named in the extras, so a missing or unknown id ends
            // the activity before any view is filled.
            if (this.section == null) {
                finish();
                return;
            }
            this.feedItem = this.section.getItemById(this.feedItemId);
            // A launch without a display type opens the TOP menu.
            this.displayType = (DisplayType) intent.getSerializableExtra("displayType");
            if (this.displayType == null) {
                this.displayType = DisplayType.TOP;
            }
            switch (this.displayType) {
                case ITEM /*0*/:
                    // A group item lists its children and any other item shows its own JSON. When
                    // no item was found, control drops to the code after this block and dumps the
                    // section's raw data instead.
                    if (this.feedItem != null) {
                        if (this.feedItem.isGroup()) {
                            showItems(this.feedItem.getItems(), this.feedItem.getTitle());
                            break;
                        } else {
                            this.listView.setVisibility(8);
                            this.interceptEnabled = false;
                            this.progressBar.setVisibility(0);
                            loadJson(this.feedItem);
                            if (this.feedItem.getTitle() == null || this.feedItem.getTitle().length() == 0) {
                                this.toolbar.setTitle((CharSequence) "~ No Title Found ~");
                            } else {
                                this.toolbar.setTitle((CharSequence) this.feedItem.getTitle());
                            }
                            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextSubmit(String query) {
                                    // Queries shorter than three characters are ignored. A match
                                    // re-sets the text as spans over its current contents.
                                    // Returning false keeps the SearchView's default submit
                                    // handling.
                                    if (!TextUtils.isEmpty(query) && query.length() >= 3) {
                                        TextView textView = JsonExplorerActivity.this.textView;
                                        textView.setText(JsonExplorerActivity.highlightMatches(query, textView.getText().toString()));
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String query) {
                                    return false;
                                }
                            });
                            setSupportActionBar(this.toolbar);
                            break;
                        }
                    }
                    this.listView.setVisibility(8);
                    this.interceptEnabled = false;
                    this.progressBar.setVisibility(0);
                    loadJson(this.section.getRawData());
                    this.toolbar.setTitle((CharSequence) this.section.getTitle());
                    break;
                case ITEM_COMMENTARY /*1*/:
                    // Without an item this screen sets no adapter and loads no JSON.
                    if (this.feedItem != null) {
                        this.listView.setVisibility(8);
                        this.interceptEnabled = false;
                        this.progressBar.setVisibility(0);
                        loadJson(this.feedItem.getCommentary());
                        if (this.feedItem.getTitle() == null || this.feedItem.getTitle().length() == 0) {
                            this.toolbar.setTitle((CharSequence) "~ No Title Found ~");
                        } else {
                            this.toolbar.setTitle((CharSequence) this.feedItem.getTitle());
                        }
                        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                if (!TextUtils.isEmpty(query) && query.length() >= 3) {
                                    TextView textView = JsonExplorerActivity.this.textView;
                                    textView.setText(JsonExplorerActivity.highlightMatches(query, textView.getText().toString()));
                                }
                                return false;
                            }

                            @Override
                            public boolean onQueryTextChange(String query) {
                                return false;
                            }
                        });
                        setSupportActionBar(this.toolbar);
                        break;
                    }
                    break;
                case SECTION /*2*/:
                    Button viewFullJson = new Button(this);
                    viewFullJson.setText("Section JSON");
                    viewFullJson.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens an ITEM screen for this section with no item id, which reaches
                            // the section dump when no item is found.
                            JsonExplorerActivity.this.startActivity(JsonExplorerActivity.this.createIntent(DisplayType.ITEM, JsonExplorerActivity.this.sectionId, null));
                        }
                    });
                    // The header is added before showItems sets an adapter in either branch below.
                    this.listView.addHeaderView(viewFullJson);
                    List<FeedItem> items = this.section.getItems();
                    // Loaded items are listed at once. An empty section shows the progress bar
                    // instead, and the items are listed once the refresh started below reports
                    // END_UPDATE.
                    if (items.size() != 0) {
                        showItems(items, this.section.getTitle());
                        break;
                    } else {
                        this.progressBar.setVisibility(0);
                        this.sectionListener = new Observer<Section, Section.UpdateType, Object>() {
                            @Override
                            public void update(Section section, Section.UpdateType updateType, Object item) {
                                if (updateType == Section.UpdateType.END_UPDATE) {
                                    FlipboardManager.getInstance2().runWhenReady(new Runnable() {
                                        @Override
                                        public void run() {
                                            JsonExplorerActivity.this.progressBar.setVisibility(8);
                                            JsonExplorerActivity.this.showItems(JsonExplorerActivity.this.section.getItems(), JsonExplorerActivity.this.section.getTitle());
                                        }
                                    });
                                }
                            }
                        };
                        this.section.addListener(this.sectionListener);
                        // The listener is registered before the refresh starts, so its END_UPDATE
                        // cannot be missed.
                        SectionFeedUpdater.refreshSection(this.section, true, false);
                        break;
                    }
                case ALL_SECTIONS /*3*/:
                    this.toolbar.setTitle((CharSequence) "JSON Explorer");
                    // The adapter keeps the manager's list itself, so onResume's
                    // notifyDataSetChanged can show item counts fetched on a SECTION screen in the
                    // meantime.
                    List<Section> sections = FlipboardManager.getInstance2().getSections();
                    this.adapter = new SectionAdapter(sections);
                    this.listView.setAdapter(this.adapter);
                    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            Intent intent = new Intent(JsonExplorerActivity.this, JsonExplorerActivity.class);
                            intent.putExtra("sectionId", ((Section) adapterView.getItemAtPosition(position)).getSectionId());
                            intent.putExtra("displayType", DisplayType.SECTION);
                            JsonExplorerActivity.this.startActivity(intent);
                        }
                    });
                    break;
                default:
                    // Builds the menu for the current extras: ITEM when an item was found,
                    // ITEM_COMMENTARY when that item's commentary has global or profile-metric
                    // data, SECTION when a section exists, and ALL_SECTIONS in every case. For
                    // example, an item without commentary in a known section yields ITEM, SECTION,
                    // ALL_SECTIONS.
                    if (this.feedItem != null || this.section != null) {
                        this.toolbar.setTitle((CharSequence) "JSON Explorer");
                        ArrayList<DisplayType> options = new ArrayList<>();
                        if (this.feedItem != null) {
                            options.add(DisplayType.ITEM);
                            if (!(this.feedItem.getCommentary().getGlobal() == null && this.feedItem.getCommentary().getProfileMetrics() == null)) {
                                options.add(DisplayType.ITEM_COMMENTARY);
                            }
                        }
                        if (this.section != null) {
                            options.add(DisplayType.SECTION);
                        }
                        options.add(DisplayType.ALL_SECTIONS);
                        final DisplayTypeAdapter optionAdapter = new DisplayTypeAdapter(options);
                        this.listView.setAdapter(optionAdapter);
                        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                // Each choice reopens this activity with the same section and item
                                // ids and the chosen type.
                                JsonExplorerActivity.this.startActivity(JsonExplorerActivity.this.createIntent((DisplayType) optionAdapter.getItem(position), JsonExplorerActivity.this.sectionId, JsonExplorerActivity.this.feedItemId));
                            }
                        });
                        break;
                    }
                    startActivity(createIntent(DisplayType.ALL_SECTIONS, null, null));
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.JSON_EXPLORER, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the SECTION screen for an empty section registers a listener, so both checks guard
        // the other screens.
        if (!(this.sectionListener == null || this.section == null)) {
            this.section.removeListener(this.sectionListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the section list rebinds its rows, so counts and the "Select to fetch new
        // items" hint reflect sections loaded meanwhile.
        if (this.displayType == DisplayType.ALL_SECTIONS && this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
