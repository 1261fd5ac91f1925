/*
 * Wraps a feed item with its page position inside a franchise group and its display titles, and
 * round-trips them through a Bundle. toBundle stores only the item's id and section id, not the
 * item itself. fromBundle finds that section among the current user's sections and the item within
 * it. It returns null if either lookup fails, so it works only while that section still holds the
 * item.
 */
package flipboard.gui.section;

import android.os.Bundle;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public class FranchiseGroupItem {
    public final FeedItem item;
    /**
     * -1 marks an unset position, and toBundle writes it as is.
     */
    public int pageNumber = -1;
    public int totalPages = -1;
    public String footerTitle;
    String title;
    String remoteId;

    public FranchiseGroupItem(FeedItem item) {
        this.item = item;
    }

    /**
     * Reconstitutes a FranchiseGroupItem.
     */
    public static FranchiseGroupItem fromBundle(Bundle args) {
        String sectionId = args.getString("franchiseGroupItemSectionId");
        Section section = FlipboardManager.getInstance().getUser().findSectionByRemoteId(sectionId);
        if (section != null) {
            FeedItem feedItem = section.getItemById(
                    args.getString("franchiseGroupItemId"));
            if (feedItem != null) {
                FranchiseGroupItem item = new FranchiseGroupItem(feedItem);
                // Bundle.getInt returns 0 when a key is missing, so a bundle lacking these keys
                // gives 0 rather than -1.
                item.pageNumber = args.getInt("pageInFranchise");
                item.totalPages = args.getInt("totalPagesInFranchise");
                item.remoteId = args.getString("remoteid");
                item.title = args.getString("title");
                item.footerTitle = args.getString("footerTitle");
                return item;
            }
        }
        return null;
    }

    public Bundle toBundle() {
        Bundle args = new Bundle();
        args.putString("franchiseGroupItemId", item.getId());
        args.putString("franchiseGroupItemSectionId", item.getSectionID());
        args.putString("title", title);
        args.putString("footerTitle", footerTitle);
        args.putString("remoteid", remoteId);
        args.putInt("pageInFranchise", pageNumber);
        args.putInt("totalPagesInFranchise", totalPages);
        return args;
    }
}
