package flipboard.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import flipboard.model.flapresponse.FlipboardBaseResponse;
import json.SerializableModel;

/**
 * The user's synced state: the sections of the table of contents, the muted authors and sources,
 * the hidden items and a few settings, with the revision the server keeps it at.
 */
public class UserState extends FlipboardBaseResponse {
    public long userid;
    public int revision;
    public State state;
    public UserStatistics statistics;

    public UserState() {
    }

    /** The state the server sent along with the user info. */
    public UserState(UserInfo info) {
        success = info.success;
        userid = info.userid;
        state = info.state;
        statistics = info.userState;
        revision = getRevision();
    }

    /**
     * A copy of [current] to send to the server for [userid]: the same data and revision, with
     * an empty list of sections for the caller to fill in.
     */
    public UserState(long userid, UserState current) {
        this.userid = userid;
        state = new State();
        if (current != null) {
            statistics = current.statistics;
            if (current.state != null) {
                state.revision = current.state.revision;
                if (current.state.data != null) {
                    state.data = current.state.data.copyWithoutSections();
                }
            }
        }
        if (state.data == null) {
            state.data = new Data();
        }
        revision = state.revision;
    }

    public int getRevision() {
        return state != null ? state.revision : revision;
    }

    /** True when the reply holds no state data. */
    public boolean empty() {
        return state == null || state.data == null;
    }

    public void addSection(TocSection section) {
        data().tocSections.add(section);
    }

    /** Adds [url] to the hidden URLs; false when it was hidden already. */
    public boolean addHiddenURL(String url) {
        List<String> hidden = data().hiddenURLs;
        if (hidden.contains(url)) {
            return false;
        }
        hidden.add(url);
        return true;
    }

    public boolean isHiddenURL(String url) {
        return state != null && state.data != null && state.data.hiddenURLs.contains(url);
    }

    public boolean isAuthorMuted(TargetAuthor author) {
        if (state == null || state.data == null) {
            return false;
        }
        for (MutedAuthor muted : state.data.getMutedAuthors()) {
            if (muted.isSameAuthor(author)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the authors not muted yet; true when any was added. */
    public boolean muteAuthors(List<? extends TargetAuthor> authors) {
        boolean changed = false;
        for (TargetAuthor author : authors) {
            if (!isAuthorMuted(author)) {
                data().mutedAuthors.add(MutedAuthor.copyOf(author));
                changed = true;
            }
        }
        return changed;
    }

    /** Removes the given authors from the muted ones; true when any was removed. */
    public boolean unmuteAuthors(List<? extends TargetAuthor> authors) {
        if (state == null || state.data == null) {
            return false;
        }
        boolean changed = false;
        for (TargetAuthor author : authors) {
            for (int i = state.data.mutedAuthors.size() - 1; i >= 0; i--) {
                if (state.data.mutedAuthors.get(i).isSameAuthor(author)) {
                    state.data.mutedAuthors.remove(i);
                    changed = true;
                }
            }
        }
        return changed;
    }

    public Map<String, Boolean> getPushNotificationSettings() {
        return state != null && state.data != null ? state.data.pushNotificationSettings : null;
    }

    public void setPushNotificationSettings(Map<String, Boolean> settings) {
        data().pushNotificationSettings = settings != null ? new HashMap<>(settings) : null;
    }

    private Data data() {
        if (state == null) {
            state = new State();
        }
        if (state.data == null) {
            state.data = new Data();
        }
        return state.data;
    }

    /** The state at one revision. */
    public static class State extends SerializableModel {
        public int revision;
        /** Set by the server when the state did not change since the revision asked for. */
        public boolean unmodified;
        public Data data;
    }

    /** What the state holds. */
    public static class Data extends SerializableModel {
        public List<TocSection> tocSections = new ArrayList<>();
        public List<MutedAuthor> mutedAuthors = new ArrayList<>();
        public List<String> mutedSourceDomains = new ArrayList<>();
        public List<String> hiddenURLs = new ArrayList<>();
        public Map<String, Boolean> pushNotificationSettings;
        public String prominenceOverrideType;
        public String rateMeReply;

        public List<MutedAuthor> getMutedAuthors() {
            return mutedAuthors;
        }

        Data copyWithoutSections() {
            Data copy = new Data();
            copy.mutedAuthors = new ArrayList<>(mutedAuthors);
            copy.mutedSourceDomains = new ArrayList<>(mutedSourceDomains);
            copy.hiddenURLs = new ArrayList<>(hiddenURLs);
            copy.pushNotificationSettings = pushNotificationSettings != null ? new HashMap<>(pushNotificationSettings) : null;
            copy.prominenceOverrideType = prominenceOverrideType;
            copy.rateMeReply = rateMeReply;
            return copy;
        }
    }

    /** An author an action (mute, report) is aimed at. */
    public static class TargetAuthor extends SerializableModel {
        public String authorID;
        public String authorUsername;
        public String authorDisplayName;
        public String serviceName;

        /** The same service and the same id, or the same user name when there is no id. */
        public boolean isSameAuthor(TargetAuthor other) {
            if (other == null || !equalOrNull(serviceName, other.serviceName)) {
                return false;
            }
            if (authorID != null && other.authorID != null) {
                return authorID.equals(other.authorID);
            }
            return authorUsername != null && authorUsername.equals(other.authorUsername);
        }

        private static boolean equalOrNull(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }

    /** A muted author. */
    public static class MutedAuthor extends TargetAuthor {
        static MutedAuthor copyOf(TargetAuthor author) {
            MutedAuthor copy = new MutedAuthor();
            copy.authorID = author.authorID;
            copy.authorUsername = author.authorUsername;
            copy.authorDisplayName = author.authorDisplayName;
            copy.serviceName = author.serviceName;
            return copy;
        }
    }
}
