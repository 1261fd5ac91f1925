/*
 * Resolves the section and current item for a single-item screen from the launching intent's "sid"
 * and "extra_current_item" extras, and exposes that section for reporting. It also marks the
 * section read when the window detaches. Subclasses can read section, currentItemId and
 * currentItem once super.onCreate has returned.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.FeedItemValidator;
import flipboard.service.Section;

/**
 * Base class for activities that display a single item, and thus will have a
 * clear section and item context.
 */
public abstract class SectionItemActivity extends BaseActivity {
    public Section section;
    protected String currentItemId;
    protected FeedItem currentItem;

    @Override
    public Section getReportSection() {
        return section;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A finishing activity skips the lookup, leaving all three fields null.
        if (isFinishing()) {
            return;
        }

        Intent intent = getIntent();
        String sectionId = intent.getStringExtra("sid");
        if (sectionId != null) {
            section = FlipboardManager.getInstance2().getUser().getSectionById(sectionId);
        }
        String itemId = intent.getStringExtra("extra_current_item");
        // The item is looked up only inside a found section, so an unknown sid also leaves
        // currentItemId and currentItem null.
        if (itemId != null && section != null) {
            currentItemId = itemId;
            currentItem = section.findItemById(itemId);
            currentItem = FeedItemValidator.resolveActivity(currentItem);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FlipboardManager.getInstance2().markItemRead(section, null);
    }
}
