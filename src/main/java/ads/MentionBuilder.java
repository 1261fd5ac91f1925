/*
 * Builds a space-separated string of @-mentions for a feed item, with the author first and then
 * each section link username in order. A set seeded with the user's Twitter screen name drops
 * duplicates and the user's own name.
 */
package ads;

import app.util.Strings;

import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

import java.util.HashSet;
import java.util.Set;

public class MentionBuilder {
    public static String buildMentionText(FeedItem feedItem) {
        Set<String> set = new HashSet<String>();
        Account account = FlipboardManager.getInstance2().getUser().getAccount("twitter");
        if (account != null) {
            set.add(account.getScreenName());
        }
        StringBuilder sb = new StringBuilder();
        if (feedItem.getAuthorUsername() != null) {
            String authorUsername = feedItem.getAuthorUsername();
            // Example: user a, author b and links b and c give "@b @c " with a trailing space;
            // with no names the result is empty.
            if (set.add(authorUsername)) {
                sb.append(Strings.format("@%s ", authorUsername));
            }
        }
        if (feedItem.getSectionLinks() != null) {
            for (FeedSectionLink feedSectionLink : feedItem.getSectionLinks()) {
                String username = feedSectionLink.username;
                if (username != null && set.add(username)) {
                    sb.append(Strings.format("@%s ", username));
                }
            }
        }
        return sb.toString();
    }
}
