package flipboard.gui.section.item;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A view placed in an area of a page: the view itself and the item it shows. A holder may show no
 * item (a message in place of a hidden one), so {@link #getItem()} may return null.
 */
public interface ItemViewHolder {
    View getView();

    FeedItem getItem();

    /**
     * Shows {@code item} of {@code section}; {@code parentSection} is the section the page was opened
     * from.
     */
    void bind(Section parentSection, Section section, FeedItem item);

    /** How much of the top of the view the page header covers. */
    void setTopInset(int topInset);
}
