/*
 * Keeps one user's state on the device: subscribed sections with cover stories held at index 0,
 * linked accounts, own and contributor magazines, and the server-side user state with its muted
 * authors, muted domains and hidden URLs. The constructor loads these from local tables in a fixed
 * order. Later edits go through mutateUserState, which runs a StateChange under lock, snapshots
 * the state into pendingSyncState and arms a timer that uploads it with putState. Down-syncs
 * (syncDown, refreshUserInfo) fetch the server state and hand it to applyServerState, which
 * reconciles the section list by remote id. Database work runs inside DatabaseHandler callbacks,
 * and changes are announced on the static eventBus and to sync status observers.
 */
package flipboard.service;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.flipboard.data.models.ValidSectionLink;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import events.EventBus;
import rx.NoOpObserver;
import rx.Subject;

import app.di.InMobiUnifiedIds;

import kotlin.jvm.functions.Function1;

import okhttp3.ResponseBody;

import ads.ErrorReporter;
import ads.ResultCallback;
import ads.SignInHelper;
import ads.SocialUtils;

import app.push.PushRegistrar;

import flipboard.gui.board.BoardTracker;
import flipboard.io.SectionStorage;
import flipboard.model.Ad;
import flipboard.model.DefaultSectionInfo;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FlapObjectResult;
import flipboard.model.Magazine;
import flipboard.model.MagazineListResult;
import flipboard.model.TocSection;
import flipboard.model.UserInfo;
import flipboard.model.UserService;
import flipboard.model.UserState;
import flipboard.model.UserState.MutedAuthor;
import flipboard.model.UserStatistics;
import flipboard.model.flapresponse.FlipboardBaseResponse;
import flipboard.model.flapresponse.RecommendedBoards;
import flipboard.model.flapresponse.UnreadNotificationsResponse;
import flipboard.model.utils.ConversionHelper;
import flipboard.toolbox.usage.UsageEvent;

import flipboard.util.Logger;

import res.StringRes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import json.ItemDebugger;
import json.TypeReference;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

import io.reactivex.rxjava3.functions.Consumer;

import app.util.Observer;
import app.util.ObjectPool;
import app.util.ObservableBase;
import app.util.Strings;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.Response;

/**
 * This represents the state of a single signed in user on this device.
 * Updates are saved to persistent storage and the server automatically.
 */
public class UserSession2 extends ObservableBase<UserSession2, UserSession2.SyncStatus, Object> {
    /**
     * Broadcasts changes to this user's sections, accounts, magazines and counters.
     */
    public final static Subject<UserAction> eventBus = new Subject<>();

    public final static Logger log = Logger.create("service");
    /**
     * Taken from FlipboardManager.getInstance2() in the constructor; it supplies the database
     * tables, the timer, the IO runner and the network state used throughout.
     */
    final FlipboardManager manager;

    /**
     * The user id as text; null or "0" means there is no signed-in user (see isUidSet). Once it is
     * set, setUid accepts only the same value again.
     */
    public String uid;
    /**
     * Changed by refreshUnreadCount and setUnreadCount; each of them announces the new value with
     * a UserOnlyTaskN event.
     */
    public int unreadCount;
    /**
     * Copied from the user info in refreshUserInfo.
     */
    public boolean privateProfile;
    /**
     * The last user state accepted on this device: loaded from the userstate table, then replaced
     * by applyServerState or by a successful putState. It is null until one exists, and many
     * getters treat null as no data.
     */
    UserState state;
    /**
     * Snapshot waiting to be sent to the server. A non-null value means local edits are unsent,
     * and syncDown and refreshUserInfo then refuse to pull. The sync timer or scheduleStateSync
     * takes it and clears it.
     */
    public UserState pendingSyncState;
    /**
     * Millisecond time at which unsent changes were recorded, or 0. It is stored in the table in
     * seconds (divided by 1000) and multiplied back by 1000 on load.
     */
    long syncNeededTime;
    /**
     * The single armed upload timer, guarded by lock. A timer that fires after being replaced sees
     * that this != syncTimer and does nothing.
     */
    TimerTask syncTimer;
    /**
     * Millisecond time of the last allowed cover stories refresh; it is stored in the table as
     * lastRefresh, in seconds.
     */
    long lastRefreshTime;
    /**
     * Set when refreshUserInfo starts; shouldRefreshUserInfo allows a new fetch only 120000 ms
     * after it.
     */
    private long lastUserInfoFetch;
    /**
     * True while applyServerState rewrites the sections, so the state changes this causes are not
     * queued to be sent back to the server.
     */
    private boolean applyingServerState;
    /**
     * Own magazines; null until loaded or fetched. getMagazines and findMagazineByTarget start a
     * fetch when they find it null.
     */
    List<Magazine> magazines;
    /**
     * Magazines the user contributes to; null until loaded. A fetch that gets no list from the
     * server sets it to an immutable empty list.
     */
    List<Magazine> contributorMagazines;
    /**
     * Built together with the activity and content sections by createDefaultSections, and read
     * through getters that return null without a uid.
     */
    private Section homeSection;
    private Section activitySection;
    private Section contentSection;
    /**
     * The cover stories section. It is kept at index 0 of sections, removeSection refuses it, and
     * applyStateChange leaves it out of the synced table of contents.
     */
    Section coverStories;

    /**
     * Cache for getRecommendedBoards; it only ever holds a result that passed isValid.
     */
    private RecommendedBoards recommendedBoards;
    /**
     * Reuses MutedAuthor probe objects in isItemMuted; each object it hands out is returned at the
     * end of that check.
     */
    private ObjectPool<Class> authorPool = new ObjectPool<>(1, 3);
    /**
     * When true, applyStateChange snapshots and schedules a sync even for an anonymous online user
     * or a session without a uid.
     */
    public boolean syncPaused = false;
    /**
     * Receives every status passed to setSyncStatus, in addition to the observers.
     */
    public final Subject<SyncStatus> syncStatusBus = new Subject<SyncStatus>();
    /**
     * Whether createDefaultSections has built the home, activity and content sections; the getters
     * build them on first use while it is false.
     */
    private boolean initialized;
    /**
     * Subscribed sections in display order. Iterating this copy-on-write list walks a snapshot, so
     * removals during a loop do not disturb it. sortSections swaps in a new list object, so
     * keeping a reference to an old one sees stale order.
     */
    public List<Section> sections = new CopyOnWriteArrayList<>();
    /**
     * Sections the session knows about but does not subscribe to, created by the find-or-create
     * methods; lookups by remote id search them after sections.
     */
    private final List<Section> extraSections = new CopyOnWriteArrayList<>();

    /**
     * Linked accounts keyed by getServiceAndUserId(). updateAccounts compares these keys against
     * strings built as service + ":" + userid.
     */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>(30);
    /**
     * Last value passed to setSyncStatus; while it is SYNC_STARTED, syncDown does not start a
     * second down-sync.
     */
    private SyncStatus syncStatus;
    /**
     * Guards pendingSyncState, syncNeededTime and syncTimer between callers and the timer thread.
     */
    final Object lock = new Object();
    /**
     * Counts outstanding magazine requests. fetchMagazines only starts when it is 0 and then sets
     * it to 2, one per request.
     */
    AtomicInteger pendingMagazineFetches = new AtomicInteger();
    /**
     * Preferences holding the local like and flip counters and the has-liked and has-flipped
     * flags.
     */
    private SharedPreferences prefs;
    public final EventBus<ItemFeedbackEvent, FeedbackReason> feedbackEvents = new EventBus<>();
    /**
     * Receives ItemHiddenEvent and SourceMutedEvent from the hide and mute methods.
     */
    public final EventBus<FilterEvent, FilterEvent.FilterType> filterEvents = new EventBus<>();
    /**
     * Observers added through syncDown. They stay registered only until the next SYNC_FAILED or
     * SYNC_SUCCEEDED, when setSyncStatus removes them.
     */
    private final ArrayList<Observer<UserSession2, SyncStatus, Object>> syncCallbacks = new ArrayList<>();

    /**
     * The load steps run in a fixed order. loadSections calls hasAccount, so the accounts are
     * loaded before it. The pending-sync check below needs the syncNeededTime that loadUserState
     * reads.
     */
    public UserSession2(String uid) {
        this.manager = FlipboardManager.getInstance2();
        prefs = FlipboardManager.getInstance2().getPrefs();
        // An empty or "0" uid sets an empty crash-report user id, so reports are not tied to any
        // user.
        if (!TextUtils.isEmpty(uid) && !uid.equals("0")) {
            FirebaseCrashlytics.getInstance().setUserId(uid);
        } else {
            FirebaseCrashlytics.getInstance().setUserId("");
        }

        this.uid = uid;
        createUserStateRow();
        loadUserState();
        loadAccounts();
        loadMagazinesMaybeAsync(true);
        loadSections();
        // A non-zero syncNeeded means a change was saved but never pushed, so it is queued again
        // once the sections are loaded.
        if (syncNeededTime > 0) {
            mutateUserState(null);
        }
        // A stored state counts as a successful last sync; without one, the session starts in
        // SYNC_FAILED.
        syncStatus = hasUserState() ? SyncStatus.SYNC_SUCCEEDED : SyncStatus.SYNC_FAILED;

        // The home, activity and content sections are built here only when a "flipboard" account
        // exists; otherwise their getters build them later on demand.
        if (!isLoggedOut()) {
            createDefaultSections();
        }

        // This local shadows the field; both come from the manager's preferences.
        SharedPreferences prefs = manager.getPrefs();
        // One-time cleanup guarded by a preference flag. The flag is written before the work is
        // queued, so the clearing runs at most once for these preferences even if it fails.
        if (!prefs.getBoolean("has_cleared_old_item_storage", false)) {
            prefs.edit().putBoolean("has_cleared_old_item_storage", true).apply();
            FlipboardManager.getInstance2().runOnIo(new Runnable() {
                @Override
                public void run() {
                    clearOldItemStorage();
                }
            });
        }
    }

    /**
     * Subscribes section at index and stores it. If a subscribed section matches it by
     * isSameSection, that existing section is returned instead and nothing else happens.
     * persistToServer renumbers positions through reorderSections, backendSync announces the
     * change and fetches the section's content, and sectionInAction logs a subscribe usage event
     * once the row is inserted.
     */
    private Section addSection(final Section section, final int index, boolean persistToServer, boolean sectionInAction, final boolean backendSync, final String nav_from, final String adMetric, final String fromWhere, final boolean usagePerformType) {
        log.info("requesting addSection for section %s, for index %d", section.getTitle(), index);
        // Matching uses isSameSection, not identity, so adding a fresh Section object for an
        // already subscribed feed returns the existing one. applyServerState relies on this to
        // tell kept sections from new ones.
        for (Section existingSection : sections) {
            if (existingSection.isSameSection(section)) {
                return existingSection;
            }
        }
        mutateUserState(new StateChange() {
            @Override
            public boolean run() {
                int theIndex;
                // cover stories always stay in the first position
                if (section == coverStories) {
                    theIndex = 0;
                } else {
                    theIndex = index;
                    // Example: index -1 (the value addSectionFull passes) becomes 1, just after
                    // cover stories; -2 becomes sections.size(), which appends; a positive index
                    // is used as given.
                    if (theIndex <= 0) {
                        if (theIndex == -2) {
                            theIndex = sections.size();
                        } else {
                            theIndex = 1;
                        }
                    }
                    section.setSubscribed(true);
                }
                // This only inserts and sets this section's position. The positions of the
                // sections after theIndex are renumbered by reorderSections when persistToServer
                // is set.
                sections.add(theIndex, section);
                section.setPosition(theIndex);
                return true;
            }
        });
        final Section newSection = section;
        // Inserts a row for the section and stores the generated id on it. A negative id means the
        // insert failed, and then no usage event is logged.
        manager.loadTableOnThread("sections", true, new DatabaseHandler() {
            @Override
            public void createSchema() {
                ContentValues contentValues = new ContentValues();
                contentValues.put("uid", uid);
                contentValues.put("pos", newSection.getPosition());
                contentValues.put("descriptor", ItemDebugger.serialize(newSection.getDescriptor()));
                newSection.setId(insertRow(contentValues));
                if (newSection.getId() >= 0) {
                    if (sectionInAction) {
                        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.section);
                        event.set(UsageEvent.CommonEventData.section_id, SocialUtils.stripAuthPrefix(newSection.getRemoteId()));
                        // usagePerformType chooses whether the method field gets fromWhere with
                        // its auth prefix stripped or fromWhere unchanged.
                        event.set(UsageEvent.CommonEventData.method, usagePerformType ? SocialUtils.stripAuthPrefix(fromWhere) : fromWhere);
                        event.set(UsageEvent.CommonEventData.nav_from, nav_from);
                        event.set(UsageEvent.CommonEventData.type, newSection.getType());
                        if (newSection.getAdId() > 0) {
                            event.set(UsageEvent.CommonEventData.ad_id, newSection.getAdId());
                        }
                        event.set(UsageEvent.CommonEventData.ad_type, newSection.getAdType());
                        event.set(UsageEvent.CommonEventData.referring_section_id, newSection.getReferringSectionId());
                        event.submit(true);
                        AdManager.logAdMetricSimple(adMetric, null, false, false);
                    }
                    log.debug("just inserted section %s gets ID: %d: %s", newSection.getRemoteId(), newSection.getId(), newSection.getMeta());
                }
            }
        });
        SectionStorage.register(section, true);
        eventBus.emit(new SectionUserSession(this, section));
        // With persistToServer the positions are renumbered, which emits SectionsChanged when any
        // section moved or when backendSync is true; without it, only backendSync emits
        // SectionsChanged.
        if (persistToServer) {
            reorderSections(sections, backendSync);
        } else {
            if (backendSync) {
                eventBus.emit(new SectionsChanged(this));
            }
        }
        if (backendSync) {
            // Local-only sections, cover stories and sessions without a uid skip the immediate
            // content fetch.
            if (!section.isLocalOnly() && !section.isCoverStories() && isUidSet()) {
                FlipboardManager.getInstance2().fetchSections(Collections.singletonList(section));
            }
        }
        return section;
    }

    /**
     * Runs change under lock; a null change counts as changed and serves to re-queue a sync of the
     * current state. If the session should sync, it snapshots the state and every subscribed
     * section except cover stories into pendingSyncState, stamps syncNeededTime and arms the
     * upload timer for syncProgressTimeMillis. The return value tells whether a change was
     * recorded.
     */
    public boolean applyStateChange(StateChange change, long syncProgressTimeMillis) {
        boolean changed;
        synchronized (lock) {
            if (change == null || change.run()) {
                changed = true;
            } else {
                changed = false;
            }

            // No sync is queued when nothing changed, while a server state is being applied, or,
            // unless syncPaused is set, for an anonymous online user or a session without a uid.
            // These cases return the change result without a snapshot.
            if ((!syncPaused && (isAnonymousAndOnline() || !isUidSet())) || applyingServerState || !changed) {
                return changed;
            }
            // A list holding only cover stories, or nothing, is never sent, and the call then
            // returns false even though change already ran.
            if (sections.size() <= 1) {
                log.warning("not sync'ng after state change: there's only %d sections on client!", sections.size());
                return false;
            }
            // The snapshot is built from the current state, then each subscribed section except
            // cover stories is added in list order.
            pendingSyncState = createStateSnapshot();
            syncNeededTime = System.currentTimeMillis();
            for (Section section : sections) {
                if (section != coverStories) {
                    pendingSyncState.addSection(section.getTocSection());
                }
            }
            // When offline, the snapshot stays in pendingSyncState and the time is set in memory,
            // but nothing is scheduled or written; scheduleSyncSoon or scheduleStateSync can send
            // it later.
            if (!FlipboardManager.getInstance2().getNetworkManager().isConnected()) {
                return true;
            }
            scheduleSync(syncProgressTimeMillis);
        }
        // Outside the lock, the pending time is stored in seconds (ms / 1000) so that after a
        // restart the constructor sees it and calls mutateUserState(null) again.
        manager.loadTableOnThread("userstate", true, new DatabaseHandler() {
            @Override
            public void createSchema() {
                ContentValues contentValues = new ContentValues();
                contentValues.put("syncNeeded", syncNeededTime / 1000);
                updateRows(contentValues, "uid = ?", new String[]{uid});
            }
        });
        return true;
    }

    /**
     * Replaces any armed timer with one that sends pendingSyncState after timeToSync ms. With no
     * pending state, the old timer is still cancelled but no new one is armed.
     */
    private void scheduleSync(long timeToSync) {
        synchronized (lock) {
            if (syncTimer != null) {
                syncTimer.cancel();
            }
            if (pendingSyncState == null) return;
            syncTimer = new TimerTask() {
                @Override
                public void run() {
                    // If the network is down when the timer fires, it just ends and the pending
                    // state stays for a later attempt.
                    if (!FlipboardManager.getInstance2().getNetworkManager().isConnected()) {
                        return;
                    }
                    synchronized (lock) {
                        // A timer that was cancelled or replaced after it started running must not
                        // send, so it first checks that it is still the current timer.
                        if (this != syncTimer) {
                            return;
                        }
                        syncTimer = null;
                        // The pending state is taken and cleared in one locked step, so a change
                        // made during the request creates a new snapshot instead of being merged
                        // into one already sent.
                        UserState putState = pendingSyncState;
                        pendingSyncState = null;
                        syncNeededTime = 0L;
                        putUserState(putState);
                    }
                }
            };
            manager.getTimer().schedule(syncTimer, timeToSync);
        }
    }


    /**
     * With async set, the magazines table is read on the IO runner and UserOnlyTaskS is emitted
     * afterwards; otherwise it is read on the calling thread and no event is emitted.
     */
    void loadMagazinesMaybeAsync(boolean async) {
        if (async) {
            FlipboardManager.getInstance2().runOnIo(new Runnable() {
                @Override
                public void run() {
                    loadMagazines();
                    eventBus.emit(new UserOnlyTaskS(UserSession2.this));
                }
            });
        } else {
            loadMagazines();
        }
    }

    /**
     * Called by followSectionAsync on the IO scheduler.
     */
    private Section followSection(boolean users, boolean addSectionInAction, String nav_from, String adMetric, Ad ad, String fromWhere, Section section) {
        return followAuthorSection(section, users, addSectionInAction, nav_from, adMetric, ad, fromWhere);
    }


    private static void notifySectionCallback(Function1<Section, Unit> callback, Section section) {
        if (callback != null) {
            callback.invoke(section);
        }
    }

    /**
     * Makes sure a userstate row exists for uid, so later updateRows calls on it have a row to
     * change; skipped when no uid is set.
     */
    private void createUserStateRow() {
        if (!isUidSet()) {
            return;
        }
        manager.loadTableOnThread("userstate", true, new DatabaseHandler() {
            @Override
            public void createSchema() {
                runQuery("select uid from userstate where uid = ?", uid);
                if (!cursor.moveToNext()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("uid", uid);
                    insertRow(contentValues);
                    log.debug("created userstate for uid=%s", uid);
                }
            }
        });
    }

    /**
     * Reads this uid's row: the state blob, deserialized only when present, and the syncNeeded and
     * lastRefresh values, turned from seconds into milliseconds. When a state results, push
     * settings are checked for this session.
     */
    private void loadUserState() {
        if (!isUidSet()) {
            return;
        }
        manager.loadTableOnThread("userstate", true, new DatabaseHandler() {
            @Override
            public void createSchema() {
                runQuery("SELECT * FROM userstate where uid = ?", uid);
                if (cursor.moveToNext()) {
                    log.debug("cursor count: %d", cursor.getCount());
                    byte[] data = getBlob("state");
                    if (data != null) {
                        state = ItemDebugger.deserialize(data, UserState.class);
                    }
                    // Example: a stored syncNeeded of 1700 becomes 1700000 ms, while 0 stays 0,
                    // which means there is nothing to re-sync.
                    syncNeededTime = getInt("syncNeeded") * 1000L;
                    lastRefreshTime = (long) getInt("lastRefresh") * 1000L;
                    log.debug("last refresh: %s", new Date(lastRefreshTime));
                }
            }
        });
        if (state != null) {
            log.debug("Revision %d", state.getRevision());
            manager.ensurePushSettings(this);
        } else {
            log.debug("No existing user state for: %s", uid);
        }
    }

    /**
     * Searches in this order: the home, activity and content sections, then subscribed sections,
     * then extra sections, then SectionStorage. Only exact remoteId matches count;
     * findSectionByRemoteId adds the auth/ prefix variant.
     */
    private Section findSectionInternal(String sectionId) {
        if (sectionId != null) {
            Section section = getHomeSection();
            if (section != null && sectionId.equals(section.getRemoteId())) {
                return section;
            }
            section = getActivitySection();
            if (section != null && sectionId.equals(section.getRemoteId())) {
                return section;
            }
            section = getContentSection();
            if (section != null && sectionId.equals(section.getRemoteId())) {
                return section;
            }
            for (Section userSection : sections) {
                if (sectionId.equals(userSection.getRemoteId())) {
                    return userSection;
                }
            }
            for (Section extraSection : extraSections) {
                if (sectionId.equals(extraSection.getRemoteId())) {
                    return extraSection;
                }
            }
            return SectionStorage.find(sectionId);
        }
        return null;
    }

    /**
     * Returns the service of the first account whose service name matches serviceId ignoring case,
     * or null. When several accounts share a service, the map's iteration order decides which one
     * is returned.
     */
    private UserService findUserService(String serviceId) {
        for (Account account : accounts.values()) {
            if (account != null) {
                UserService service = account.getUserService();
                if (service != null && service.getService() != null && service.getService().equalsIgnoreCase(serviceId)) {
                    return service;
                }
            }
        }
        return null;
    }

    /**
     * Calls block for each subscribed section, then each extra section, that needs an account and
     * whose service equals partnerId; partnerId must not be null, since equals is called on it.
     */
    private void forEachSectionOfService(String partnerId, ResultCallback<Section> block) {
        for (Section section : sections) {
            if (section.needsAccount() && partnerId.equals(section.getService())) {
                block.onResult(section);
            }
        }
        for (Section section : extraSections) {
            if (section.needsAccount() && partnerId.equals(section.getService())) {
                block.onResult(section);
            }
        }
    }

    /**
     * Unsubscribes section as a state change. When it was in the list, its row is deleted, it is
     * unregistered, and the rest is either renumbered (sectionInAction) or just announced with
     * SectionsChanged. backendSync only controls the unsubscribe usage event. Cover stories, or a
     * section not in the list, give false and change nothing.
     */
    private boolean removeSection(final Section section, boolean sectionInAction, final boolean backendSync, final String nav_from, final String fromWhere) {
        if (section == coverStories) {
            return false;
        }
        boolean removed = mutateUserState(new StateChange() {
            @Override
            public boolean run() {
                // A section that is not in the list logs an error and makes the whole call return
                // false, with no database change.
                final int index = sections.indexOf(section);
                if (index < 0) {
                    log.error("failed to find section for deleting: %s", section.getRemoteId());
                    return false;
                }
                sections.remove(index);
                section.setSubscribed(false);
                log.info("removed section: %s", section);
                if (backendSync) {
                    UsageEvent event = UsageEvent.create(UsageEvent.EventAction.unsubscribe, UsageEvent.EventCategory.section);
                    event.set(UsageEvent.CommonEventData.section_id, section.getRemoteId());
                    event.set(UsageEvent.CommonEventData.partner_id, section.getPartnerId());
                    event.set(UsageEvent.CommonEventData.nav_from, nav_from);
                    event.set(UsageEvent.CommonEventData.type, section.getType());
                    if (section.getAdId() > 0) {
                        event.set(UsageEvent.CommonEventData.ad_id, section.getAdId());
                    }
                    event.set(UsageEvent.CommonEventData.ad_type, section.getAdType());
                    event.set(UsageEvent.CommonEventData.referring_section_id, section.getReferringSectionId());
                    if (fromWhere != null) {
                        event.set(UsageEvent.CommonEventData.method, fromWhere);
                    }
                    event.submit();
                }
                return true;
            }
        });
        if (removed) {
            manager.loadTableOnThread("sections", true, new DatabaseHandler() {
                @Override
                public void createSchema() {
                    deleteRow("id = ?", new String[]{String.valueOf(section.getId())});
                }
            });
            SectionStorage.unregister(section);
            if (sectionInAction) {
                reorderSections(sections, true);
            } else {
                eventBus.emit(new SectionsChanged(this));
            }
            // An id of 0 marks the section as no longer stored; listeners then receive
            // SectionUserSession for it.
            section.setId(0);
            eventBus.emit(new SectionUserSession(this, section));
        }
        return removed;
    }

    /**
     * Builds the internal home, activity and content sections with fixed remote ids and marks them
     * as built; the getters call this on first use.
     */
    private void createDefaultSections() {
        homeSection = new Section(Section.HOME_ID, null, null, "flipboard", null, false);
        homeSection.setInternal(true);
        activitySection = new Section("auth/flipboard/curator/notifications/tab/activity", null, null, "flipboard", null, false);
        activitySection.setInternal(true);
        contentSection = new Section("auth/flipboard/curator/notifications/tab/content", null, null, "flipboard", null, false);
        contentSection.setInternal(true);
        initialized = true;
    }

    /**
     * Only for a "flipboard" account: sets its screen name as a crash-report key and passes the
     * email of that service's stored account to the unified-id helper.
     */
    private void updateCrashlyticsUser(Account account) {
        if ("flipboard".equals(account.getService())) {
            FirebaseCrashlytics.getInstance().setCustomKey("username", account.getScreenName());

            Account flipboardAccount = getAccount("flipboard");
            if (flipboardAccount != null) {
                UserService service = flipboardAccount.getUserService();
                if (service != null) {
                    InMobiUnifiedIds.pushEmailToInMobi(service.getEmail());
                }
            }
        }
    }

    /**
     * Subscribes without using the result; putState's own operators handle success and failure.
     */
    private void putUserState(UserState putState) {
        putState(putState).subscribe(new NoOpObserver<>());
    }

    /**
     * Undoes updateCrashlyticsUser for a "flipboard" account: empties the username key and resets
     * the unified-id helper.
     */
    private void clearCrashlyticsUser(Account account) {
        if ("flipboard".equals(account.getService())) {
            FirebaseCrashlytics.getInstance().setCustomKey("username", "");
            InMobiUnifiedIds.reset();
        }
    }

    /**
     * Checks a hidden source URL first, even when checkSourceURL is false. Only when it is true
     * does it go on to the item's author, then its author section link, then its source domain. A
     * pooled MutedAuthor is filled with each author's fields and checked with state.isAuthorMuted.
     */
    private boolean isItemMuted(FeedItem item, boolean checkSourceURL) {
        boolean muted = false;
        // This is reached only through isItemHidden, which checks that state is not null first.
        if (item.getSourceURL() != null && state.isHiddenURL(item.getSourceURL())) {
            return true;
        }
        if (checkSourceURL) {
            MutedAuthor authorToFind = authorPool.obtain(MutedAuthor.class, MutedAuthor.class);
            if (authorToFind == null) {
                authorToFind = new MutedAuthor();
            }

            authorToFind.authorID = item.getUserid();
            authorToFind.authorUsername = item.getAuthorUsername();
            authorToFind.authorDisplayName = item.getAuthorDisplayName();
            authorToFind.serviceName = item.getService();
            if (state.isAuthorMuted(authorToFind)) {
                muted = true;
            } else {
                // When the item's own author is not muted, the probe is overwritten with the
                // fields of the author section link, if there is one, and checked again.
                FeedSectionLink link = item.getAuthorSectionLink();
                if (link != null) {
                    authorToFind.authorID = link.userID;
                    authorToFind.authorUsername = link.authorUsername;
                    authorToFind.authorDisplayName = link.authorDisplayName;
                    authorToFind.serviceName = link.service;
                }
                if (link != null && state.isAuthorMuted(authorToFind)) {
                    muted = true;
                } else {
                    if (item.getSourceDomain() != null && state != null && state.state != null && state.state.data != null && state.state.data.mutedSourceDomains.contains(item.getSourceDomain())) {
                        muted = true;
                    }
                }
            }
            // The probe goes back to the pool at the end of this branch, so it must not be kept
            // past this point.
            authorPool.release(MutedAuthor.class, authorToFind);
        }

        return muted;
    }

    /**
     * True when there is no "flipboard" account and the manager is in briefing-plus mode;
     * applyStateChange then queues no sync unless syncPaused is set.
     */
    public final boolean isAnonymousAndOnline() {
        return isLoggedOut() && FlipboardManager.getInstance2().isBriefingPlus();
    }

    /**
     * Sends a pending snapshot after 100 ms instead of the 5000 ms used by mutateUserState;
     * nothing happens when nothing is pending.
     */
    public void scheduleSyncSoon() {
        if (pendingSyncState != null) {
            scheduleSync(100);
        }
    }

    public void addExtraSection(Section section) {
        extraSections.add(section);
    }

    /** Whether the user blocked (and so muted) the user [userId]. */
    public boolean isBlockedUser(String userId) {
        return userId != null && isAuthorMuted(userId);
    }

    /**
     * Compares only authorID against the muted list, unlike isItemMuted, which hands all author
     * fields to state.isAuthorMuted. It returns false when the id or any level of the state is
     * null.
     */
    public boolean isAuthorMuted(String authorID) {
        if (authorID != null && state != null) {
            if (state.state != null && state.state.data != null) {
                for (MutedAuthor mutedAuthor : state.state.data.getMutedAuthors()) {
                    if (authorID.equals(mutedAuthor.authorID)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Keeps a running count in preferences, one up or down per call, with no lower bound; starting
     * from 0, a decrease stores -1. Each call emits LocalCountsChanged.
     */
    public void updateLocalFlipCount(boolean increase) {
        int count = prefs.getInt("local_flip_count", 0);
        if (increase) {
            count += 1;
        } else {
            count -= 1;
        }
        prefs.edit().putInt("local_flip_count", count).apply();
        eventBus.emit(new LocalCountsChanged(this));
    }

    /**
     * Adds the callback to both syncCallbacks and the observer list, so setSyncStatus can remove
     * it again when the sync ends.
     */
    public void addSyncCallback(Observer<UserSession2, SyncStatus, Object> callback) {
        synchronized (syncCallbacks) {
            syncCallbacks.add(callback);
            addObserver(callback);
        }
    }

    public boolean hasAccount(String service) {
        return getAccount(service) != null;
    }

    /**
     * Same rule as updateLocalFlipCount, applied to the like counter.
     */
    public void updateLocalLikeCount(boolean increase) {
        int count = prefs.getInt("local_like_count", 0);
        if (increase) {
            count += 1;
        } else {
            count -= 1;
        }
        prefs.edit().putInt("local_like_count", count).apply();
        eventBus.emit(new LocalCountsChanged(this));
    }

    /**
     * A magazine section is the user's own when the magazine found by its target was authored by
     * this uid. If the own list does not hold it, the result is false, and findMagazineByTarget
     * may start a fetch.
     */
    public boolean isOwnMagazine(Section section) {
        if (!section.isMagazine()) {
            return false;
        }

        Magazine magazineByTarget = findMagazineByTarget(section.getMeta().getMagazineTarget());
        return magazineByTarget != null && uid.equals(magazineByTarget.author.userid);
    }

    /**
     * Replaces the first magazine with the same magazineTarget in place, keeping its index. With
     * no match the list is unchanged, but UserOnlyTaskS is still emitted. The magazines list must
     * already be loaded.
     */
    public void replaceMagazine(Magazine magazine) {
        int size = magazines.size();
        for (int i = 0; i < size; i++) {
            Magazine entry = magazines.get(i);

            if (entry.magazineTarget.equals(magazine.magazineTarget)) {
                magazines.remove(i);
                magazines.add(i, magazine);
                break;
            }
        }
        eventBus.emit(new UserOnlyTaskS(this));
    }

    /**
     * Any revision mismatch, including a local revision higher than the server's, or having no
     * local state, starts a down-sync.
     */
    public void checkRevision(int serverRevision) {
        if (state == null || serverRevision != state.getRevision()) {
            log.debug("revision mismatch: syncing");
            syncNow();
        }
    }

    /**
     * The remote id is put in its auth/ form before comparing, so both "x" and "auth/x" match a
     * contributor magazine stored as "auth/x". The result is false until contributor magazines are
     * loaded.
     */
    public boolean isContributorSection(Section section) {
        if (contributorMagazines != null) {
            String remoteId = section.getRemoteId();

            if (!remoteId.startsWith("auth/")) {
                remoteId = "auth/" + remoteId;
            }

            for (Magazine contributorMagazine : contributorMagazines) {
                if (contributorMagazine.remoteid.equals(remoteId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Keeps the time in memory in milliseconds and writes it to the table in seconds.
     */
    public void updateLastRefresh() {
        lastRefreshTime = System.currentTimeMillis();
        manager.loadTableOnThread("userstate", true, new DatabaseHandler() {
            @Override
            public void createSchema() {
                ContentValues contentValues = new ContentValues();
                contentValues.put("lastRefresh", lastRefreshTime / 1000);

                updateRows(contentValues, "uid = ?", new String[]{uid});
            }
        });
    }

    /**
     * With null, marks each section whose service is not "flipboard" but has an account for
     * refresh. With an account, marks the sections that need an account of that same service.
     */
    void refreshSectionsForAccount(Account parentAccount) {
        for (Section section : sections) {
            if (parentAccount == null) {
                if (!"flipboard".equals(section.getService()) && hasAccount(section.getService())) {
                    section.setNeedsRefresh(true);
                }
            } else {
                if (section.needsAccount() && section.getService().equals(parentAccount.getService())) {
                    section.setNeedsRefresh(true);
                }
            }
        }
    }

    /**
     * Exact magazineTarget match against contributor magazines, skipping entries without a target;
     * false until they are loaded.
     */
    public boolean isContributorMagazine(String magazineTarget) {
        if (contributorMagazines != null) {
            for (Magazine item : contributorMagazines) {
                if (item.magazineTarget != null && item.magazineTarget.equals(magazineTarget)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pulls user info from the server unless local changes are pending; in that case the callback
     * gets onError and no request is made. A non-empty response updates privacy, accounts,
     * magazines and the state (through applyServerState), and stores changed statistics. The
     * callback gets onSuccess once any response arrives.
     */
    public void refreshUserInfo(final FlapClient.ResponseCallback callback) {
        if (pendingSyncState != null) {
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }
        lastUserInfoFetch = System.currentTimeMillis();
        // Sends the local revision, which getStateRevision gives as -1 when there is no state.
        FlipboardManager.getInstance2().getFlapClient().getApi().getUserInfo(getStateRevision()).subscribeOn(Schedulers.io()).subscribe(new NoOpObserver<UserInfo>() {
            @Override
            public void onResult(UserInfo userInfo) {
                UserInfo userInfo2 = userInfo.get();
                if (!userInfo2.empty()) {
                    privateProfile = userInfo2.privateProfile;
                    updateAccounts(userInfo2.myServices);
                    setMagazines(userInfo2.magazines);
                    applyServerState(new UserState(userInfo2));
                    UserStatistics statistics = userInfo2.userState;
                    // Statistics are stored only when they differ from the current ones, and only
                    // after applyServerState, so they are attached to whichever state is current
                    // at that point.
                    if (statistics != null && state != null && !statistics.equals(state.statistics)) {
                        state.statistics = userInfo2.userState;
                        saveUserState();
                    }

                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(Throwable e2) {
                Logger.main.info("failure: %s", (Object) e2.getMessage());
                if (callback != null) {
                    callback.onError(null);
                }
            }
        });
    }

    /**
     * Makes every subscribed section run its item filter again, so mute and unmute changes take
     * effect.
     */
    void refreshSectionStates() {
        for (Section section : sections) {
            section.refilterItems();
        }
    }

    /**
     * Needs a home section, which in turn needs a uid. The count read for the home section's
     * remote id replaces unreadCount and emits UserOnlyTaskN even when it did not change, unlike
     * setUnreadCount. Errors are only logged.
     */
    public void refreshUnreadCount() {
        if (getHomeSection() == null) {
            return;
        }
        FlipboardManager.getInstance2().getFlapClient().getApi().getUnreadCount("flipboard").subscribeOn(Schedulers.io()).doOnNext(new Consumer<UnreadNotificationsResponse>() {
            @Override
            public void accept(UnreadNotificationsResponse unreadNotificationsResponse) {
                unreadCount = unreadNotificationsResponse.getUnreadCount(homeSection.getRemoteId());
                eventBus.emit(new UserOnlyTaskN(UserSession2.this));
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.main.debug("Error updating notification count: %s", (Object) throwable.getMessage());
            }
        }).subscribe(new NoOpObserver<>());
    }


    /**
     * Clears the item blobs stored in the sections table.
     */
    public void clearOldItemStorage() {
        // Sets the items column to null in every row of the sections table (there is no where
        // clause, so all users are affected); a warning is logged when no row changed.
        manager.loadTable("sections", new DatabaseHandler() {
            @Override
            public void createSchema() {
                ContentValues contentValues = new ContentValues();
                contentValues.putNull("items");

                int rows = database.update(tableName, contentValues, null, null);
                if (rows < 1) {
                    Logger.main.warning("Unable to clear old item storage");
                }
            }
        });
    }

    /**
     * Replaces this uid's stored magazines of one kind: rows with the matching contributor flag
     * are deleted, then one row per magazine is inserted in list order, which loadMagazines reads
     * back by id. If the table is missing, nothing is written.
     */
    public void saveMagazines(final List<Magazine> magazineList, final boolean contributor) {
        FlipboardManager.getInstance2().loadTable("magazines", new DatabaseHandler() {
            @Override
            protected void createSchema() {
                if (tableExists("magazines")) {
                    deleteRows("uid = ? AND contributor = ?", new String[]{uid, (contributor ? "1" : "0")});

                    for (int i = 0, magazineListSize = magazineList.size(); i < magazineListSize; i++) {
                        Magazine magazine = magazineList.get(i);
                        ContentValues values = new ContentValues();
                        values.put("uid", uid);
                        values.put("contributor", contributor);

                        values.put("descriptor", ItemDebugger.serialize(magazine));
                        insertRow(values);
                    }
                } else {
                    log.error("Unable to save magazines because table doesn't exist");
                }
            }
        });
    }

    /**
     * Builds an Account from each of this uid's rows and keys it by service and user id; a later
     * row with the same key replaces an earlier one in the map.
     */
    void loadAccounts() {
        manager.loadTableOnThread("accounts", true, new DatabaseHandler() {
            @Override
            public void createSchema() {
                runQuery("SELECT * FROM ACCOUNTS where uid = ?", uid);
                while (cursor.moveToNext()) {
                    Account account = new Account(UserSession2.this, this);
                    accounts.put(account.getServiceAndUserId(), account);
                    updateCrashlyticsUser(account);
                }
            }
        });
        log.info("Loaded %,d accounts from database", accounts.size());
    }

    /**
     * Keeps the first section for each remote id in list order and calls removeSection on the
     * later ones. Example: ids [a, b, a] lead to one removal, for the second a.
     */
    public void removeDuplicateSections() {
        Set<String> seen = new HashSet<>();
        for (Section section : sections) {
            if (!seen.add(section.getRemoteId())) {
                removeSection(section, true, false, null, null);
            }
        }
    }

    /**
     * Reads this uid's magazine rows, ordered by contributor flag and then by id, into own and
     * contributor lists. Both fields are assigned afterwards, so a missing table leaves them as
     * empty lists rather than null.
     */
    void loadMagazines() {
        final List<Magazine> myMagazines = new ArrayList<>();
        final List<Magazine> contributorMagazines = new ArrayList<>();

        manager.loadTable("magazines", new DatabaseHandler() {
            @Override
            public void createSchema() {
                if (tableExists("magazines")) {
                    runQuery("SELECT * FROM MAGAZINES WHERE uid = ? ORDER BY contributor ASC, id ASC", uid);
                    while (cursor.moveToNext()) {
                        Magazine magazine = ConversionHelper.databaseHandlerToMagazine(this);
                        if (getBoolean("contributor")) {
                            contributorMagazines.add(magazine);
                        } else {
                            myMagazines.add(magazine);
                        }
                    }
                } else {
                    log.error("Unable to load magazines because table doesn't exist");
                }
            }
        });
        magazines = myMagazines;
        this.contributorMagazines = contributorMagazines;

        log.info("Loaded " + magazines.size() + " magazines and " + this.contributorMagazines.size() + " contributor magazines from database");
    }

    /**
     * Drops the magazine from the own list and, when a section for it is subscribed, unsubscribes
     * it with renumbering. UserOnlyTaskS is emitted even when no magazine was found.
     */
    public void removeMagazine(String magazineTarget) {
        Magazine magazine = findMagazine(magazineTarget);

        if (magazine != null) {
            magazines.remove(magazine);
            Section section = findSectionByRemoteId(magazine.remoteid);
            if (section != null && removeSection(section, true, true, null, null)) {
                log.info("Removed magazine from subscriptions because it was removed from 'My magazines'");
            }
        }
        eventBus.emit(new UserOnlyTaskS(this));
    }

    /** Stores every section of the user (data and position) and sends the user's state soon. */
    public void save() {
        // Iterates over a copy of the list; each section is written with saveSectionPosition.
        for (Section section : new ArrayList<>(sections)) {
            saveSectionPosition(section);
        }
        scheduleSyncSoon();
    }

    /** The section the user's saved list starts with: the cover stories (the home feed). */
    public Section getSavedSection() {
        return coverStories;
    }

    /**
     * A down-sync without a callback.
     */
    public void syncNow() {
        syncDown(null);
    }

    /**
     * Reads this uid's section rows into sections. Only the first cover stories row is kept, and
     * rows whose service needs an account that is missing are collected and deleted afterwards. If
     * no cover stories row exists, one is created and added on the IO runner. The list is then
     * sorted by position, and cover stories are moved to index 0 with positions renumbered.
     */
    void loadSections() {
        final List<Section> sectionsToDelete = new ArrayList<Section>();
        FlipboardManager instance = FlipboardManager.getInstance2();
        instance.loadTableOnThread("sections", true, new DatabaseHandler() {
            @Override
            public void createSchema() {
                runQuery("SELECT descriptor,sectionId,title,service,image,tocItem,id,pos,remoteId,private,unreadRemoteId,metaData FROM sections WHERE uid = ?", uid);
                while (cursor.moveToNext()) {
                    Section section = Section.fromDatabase(this);
                    if (section != null) {
                        if (section.isCoverStories()) {
                            if (coverStories == null) {
                                coverStories = section;
                            } else {
                                continue;
                            }
                        } else {
                            // hasAccount reads the accounts map, so loadAccounts must have run
                            // before this.
                            if (section.needsAccount() && !hasAccount(section.getService())) {
                                sectionsToDelete.add(section);
                                continue;
                            }
                        }
                        if (!section.isCoverStories()) {
                            section.setSubscribed(true);
                        }
                        // Cover stories are added to the list here as well, but not marked
                        // subscribed.
                        sections.add(section);
                    }
                }
            }
        });
        log.info("Loaded %d sections from database: coverStories = %s", sections.size(), coverStories);
        if (coverStories == null) {
            // A new cover stories section, flagged for refresh, is added on the IO runner through
            // addSectionDefault, which places cover stories at index 0.
            coverStories = new Section("auth/flipboard/coverstories", null, null, "flipboard", "", true);
            instance.runOnIo(new Runnable() {
                @Override
                public void run() {
                    addSectionDefault(coverStories, false, true, null, null, null);
                }
            });
            coverStories.setNeedsRefresh(true);
        }
        sortSections();
        // Example: positions [cover 3, A 1, B 2] sort to [A, B, cover]; cover stories then move
        // first and positions become cover 0, A 1, B 2.
        if (coverStories.getPosition() != 0) {
            sections.remove(coverStories);
            sections.add(0, coverStories);
            int i = 0;
            for (Section section : sections) {
                section.setPosition(i++);
            }
        }
        // Rows dropped for missing accounts are deleted and a sync is queued with
        // mutateUserState(null), so the next upload is built without them.
        if (sectionsToDelete.size() > 0) {
            instance.loadTableOnThread("sections", true, new DatabaseHandler() {
                @Override
                public void createSchema() {
                    for (Section section : sectionsToDelete) {
                        String[] strArr = new String[1];
                        strArr[0] = String.valueOf(section.getId());
                        deleteRow("id = ?", strArr);
                    }
                }
            });
            mutateUserState(null);
        }
        eventBus.emit(new SectionsChanged(this));
    }

    /**
     * Fails at once when local changes are pending or there is no uid, and does nothing while
     * another down-sync runs. Otherwise it asks the server for the state, sending the local
     * revision (-1 with none). An empty answer or an older revision queues the local state for
     * upload, and a newer one is applied. An unsuccessful reply is thrown, so the error path sets
     * SYNC_FAILED.
     */
    public void syncDown(Observer<UserSession2, SyncStatus, Object> callback) {
        if (callback != null) {
            // The callback is registered before any status change, so it sees this sync's outcome
            // even when the sync fails immediately.
            addSyncCallback(callback);
        }
        if (pendingSyncState != null) {
            setSyncStatus(SyncStatus.SYNC_FAILED);
        } else if (!isUidSet()) {
            setSyncStatus(SyncStatus.SYNC_FAILED);
        } else if (syncStatus == SyncStatus.SYNC_STARTED) {
            Logger.main.info("Not doing a down sync: one is already running");
        } else {
            setSyncStatus(SyncStatus.SYNC_STARTED);
            FlipboardApi flap = FlipboardManager.getInstance2().getFlapClient();
            flap.getApi().getUserState(state == null ? -1 : state.getRevision()).subscribeOn(Schedulers.io()).doOnNext(new Consumer<UserState>() {
                @Override
                public void accept(UserState userState) {
                    if (!userState.success) {
                        throw new RuntimeException(userState.errormessage);
                    }
                    // With an empty answer, an existing local state is queued for upload; without
                    // a local state, nothing is done.
                    if (userState.empty()) {
                        if (state != null) {
                            mutateUserState(null);
                        }
                    } else if (userState.getRevision() < getStateRevision()) {
                        mutateUserState(null);
                    } else {
                        applyServerState(userState);
                    }
                    setSyncStatus(SyncStatus.SYNC_SUCCEEDED);
                }
            }).doOnError(new Consumer<Throwable>() {
                public void accept(Throwable th) {
                    log.debug("GetState failure: %s", th);
                    setSyncStatus(SyncStatus.SYNC_FAILED);
                }
            }).subscribe(new NoOpObserver<>());
        }
    }

    /**
     * The local list is updated first; then the edit is sent through the accounts holder, which
     * reports the result to callback.
     */
    public void updateMagazine(Magazine magazine, FlapClient.ResponseCallback<Map<String, Object>> callback) {
        replaceMagazine(magazine);
        manager.getAccountsHolder().editMagazine(this, magazine, callback);
    }

    /**
     * Moves a section between list positions on the IO runner. With adjustForCoverStories,
     * non-negative indices count from the first section after cover stories and are shifted by
     * one, so (0, 2, true) becomes (1, 3). Index 0 is refused either way, so cover stories cannot
     * be moved. Returns true once the move is queued.
     */
    public boolean moveSectionAt(int fromIndex, int toIndex, boolean adjustForCoverStories) {
        if (adjustForCoverStories) {
            if (fromIndex >= 0) {
                fromIndex++;
            }
            if (toIndex >= 0) {
                toIndex++;
            }
        }

        if (fromIndex == 0 || toIndex == 0) {
            return false;
        }
        // The move runs later on the IO runner, where MoveSectionAction checks both indices
        // against the list size.
        FlipboardManager.getInstance2().runOnIo(new MoveSectionTask(this, fromIndex, toIndex));
        return true;
    }

    public boolean hasUserState() {
        return state != null;
    }

    /**
     * Logs a mute usage event, then mutes one author built from the link's user id, username,
     * title and service.
     */
    public void muteAuthor(FeedSectionLink feedSectionLink) {
        UsageEvent.create(UsageEvent.EventAction.mute, UsageEvent.EventCategory.social).set(UsageEvent.CommonEventData.section_id, feedSectionLink.remoteid)
                .set(UsageEvent.CommonEventData.type, feedSectionLink.feedType)
                .submit();
        MutedAuthor mutedAuthor = new MutedAuthor();
        mutedAuthor.authorID = feedSectionLink.userID;
        mutedAuthor.authorUsername = feedSectionLink.username;
        mutedAuthor.authorDisplayName = feedSectionLink.title;
        mutedAuthor.serviceName = feedSectionLink.service;
        muteAuthors(Collections.singletonList(mutedAuthor));
    }

    /**
     * Returns null while magazines are not loaded; unlike findMagazineByTarget, it does not start
     * a fetch.
     */
    public Magazine findMagazine(String magazineTarget) {
        if (magazines == null) {
            return null;
        }
        for (Magazine magazine : magazines) {
            if (magazine.magazineTarget.equals(magazineTarget)) {
                return magazine;
            }
        }
        return null;
    }

    /**
     * Adds the authors to the state's muted list as a state change, which queues a sync when
     * state.muteAuthors reports a change. It then re-filters every section and, once the manager
     * is ready, emits a SourceMutedEvent.
     */
    public void muteAuthors(final List<UserState.MutedAuthor> authors) {
        mutateUserState(new StateChange() {
            @Override
            public boolean run() {
                if (state != null) {
                    return state.muteAuthors(authors);
                }
                Logger.main.warning("Can't mute user, currentState is null");
                return false;
            }
        });
        refreshSectionStates();
        FlipboardManager.getInstance2().runWhenReady(new Runnable() {
            @Override
            public void run() {
                filterEvents.emit(new SourceMutedEvent(StringRes.contentHidden));
            }
        });
    }

    /**
     * Tries the id as given, then its other form: "auth/x" is retried as "x" and "x" as "auth/x".
     * substring(5) drops exactly the five characters of "auth/".
     */
    public Section findSectionByRemoteId(String remoteId) {
        if (remoteId != null) {
            Section section = findSectionInternal(remoteId);
            if (section == null) {
                section = findSectionInternal(remoteId.startsWith("auth/") ? remoteId.substring(5) : "auth/" + remoteId);
            }
            return section;
        }
        return null;
    }

    /**
     * Adds the value to the muted domain list once; isItemMuted compares that list with item
     * source domains. The change reports true whenever the state data exists, even when the value
     * was already there, so a sync is queued anyway.
     */
    public void muteSourceDomain(final String sourceUrl) {
        mutateUserState(new StateChange() {
            @Override
            public boolean run() {
                boolean z = state != null && (state.state != null && state.state.data != null);
                if (z) {
                    if (!state.state.data.mutedSourceDomains.contains(sourceUrl)) {
                        state.state.data.mutedSourceDomains.add(sourceUrl);
                    }
                }
                return z;
            }
        });
        FlipboardManager.getInstance2().runWhenReady(new Runnable() {
            @Override
            public void run() {
                UserSession2.this.filterEvents.emit(new SourceMutedEvent(StringRes.contentHidden));
                eventBus.emit(new UserSessionRequest(UserSession2.this));
            }
        });
    }

    /**
     * Records the status and broadcasts it on syncStatusBus and to observers. At SYNC_FAILED or
     * SYNC_SUCCEEDED, the callbacks from syncDown are removed, after notifyObservers has already
     * told them the status.
     */
    void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
        syncStatusBus.emit(syncStatus);
        notifyObservers(syncStatus, null);
        if (syncStatus == SyncStatus.SYNC_FAILED || syncStatus == SyncStatus.SYNC_SUCCEEDED) {
            synchronized (syncCallbacks) {
                for (Observer<UserSession2, SyncStatus, Object> callback : syncCallbacks) {
                    removeObserver(callback);
                }
                syncCallbacks.clear();
            }
        }
    }

    /**
     * On the IO runner, sends any pending snapshot right away instead of waiting for the timer;
     * putState cancels the armed timer. With nothing pending, and when this session is not the
     * manager's current user, the manager loads this session's user data.
     */
    public void scheduleStateSync() {
        manager.runOnIo(new Runnable() {
            @Override
            public void run() {
                // pendingSyncState is read again inside the lock, because the timer may take it
                // between the check and the lock.
                if (pendingSyncState != null) {
                    synchronized (lock) {
                        UserState putState = pendingSyncState;
                        pendingSyncState = null;
                        syncNeededTime = 0L;
                        if (putState != null) {
                            putUserState(putState);
                        }
                    }
                } else if (!uid.equals(manager.getUser().uid)) {
                    manager.loadUserData(UserSession2.this);
                }
            }
        });
    }

    /**
     * For an author section, marks the author as followed right away and tells listeners, then
     * asks the server to follow the descriptor's user id. On failure the old flag is restored and
     * announced again; on completion a follow usage event and the ad metric are logged. In every
     * case the section is then subscribed through addSectionDefault.
     */
    public Section followAuthorSection(Section section, boolean sectionToFollow, boolean usageEvent, String category, String action, Ad ad, String label) {
        if (section != null && section.isAuthorSection()) {
            final boolean oldState = section.getDescriptor().isFollowingAuthor();
            if (section.getDescriptor().getUserid() != null) {
                List<String> following = Collections.singletonList(section.getDescriptor().getUserid());
                FlipboardManager.getInstance2().getFlapClient().getApi().followUser(following, section.getAuthorService(), null).subscribeOn(Schedulers.io()).doOnNext(new Consumer<FlapObjectResult>() {
                    @Override
                    public void accept(FlapObjectResult flipboardBaseResponse) {
                        // An unsuccessful reply is thrown so that it reaches onError, which rolls
                        // the flag back.
                        if (!flipboardBaseResponse.success) {
                            throw new RuntimeException("Server says unsuccessful");
                        }
                    }
                }).subscribe(new NoOpObserver<FlapObjectResult>() {
                    @Override
                    public void onError(Throwable th) {
                        section.getDescriptor().setFollowingAuthor(oldState);
                        eventBus.emit(new SectionUserSession(UserSession2.this, section));
                    }

                    @Override
                    public void onComplete() {
                        UsageEvent create = UsageEvent.create(UsageEvent.EventAction.follow, UsageEvent.EventCategory.social);
                        create.set(UsageEvent.CommonEventData.section_id, section.getRemoteId());
                        create.set(UsageEvent.CommonEventData.partner_id, section.getPartnerId());
                        create.set(UsageEvent.CommonEventData.type, section.getType());
                        create.set(UsageEvent.CommonEventData.nav_from, category);
                        create.submit();
                        AdManager.logAdMetricSimple(action, ad, true, false);
                    }
                });
            }
            // Set after the request is started, but the request runs on the IO scheduler; onError
            // restores the value read before the request.
            section.getDescriptor().setFollowingAuthor(true);
            eventBus.emit(new SectionUserSession(this, section));
        }
        return addSectionDefault(section, sectionToFollow, usageEvent, category, action, label);
    }

    /**
     * The usual entry point for state edits: applies block and schedules the upload 5000 ms later.
     * A null block only queues a sync of the current state.
     */
    public boolean mutateUserState(StateChange block) {
        return applyStateChange(block, 5000L);
    }

    /**
     * Runs the follow on the IO scheduler and delivers the resulting section to callback on the
     * main thread; callback may be null.
     */
    public void followSectionAsync(final Section section, final boolean addSectionInAction, final boolean users, final String nav_from, final String adMetric, final Ad ad, final String fromWhere, final Function1<Section, Unit> callback) {
        Observable.just(section).subscribeOn(Schedulers.io()).map(new Function<Section, Section>() {
            @Override
            public Section apply(Section section1) {
                return followSection(addSectionInAction, users, nav_from, adMetric, ad, fromWhere, section1);
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Section>() {
            @Override
            public void accept(Section section1) {
                notifySectionCallback(callback, section1);
            }
        }).subscribe();
    }

    /**
     * Inside one table callback, deletes each account's row by id, removes it from the map, clears
     * crash-report user data for a "flipboard" account, and emits UserOnlyTaskB once per removed
     * account.
     */
    public void removeAccounts(final List<Account> accounts) {
        manager.loadTableOnThread("accounts", true, new DatabaseHandler() {
            @Override
            public void createSchema() {
                for (Account account : accounts) {
                    String[] strArr = new String[1];
                    strArr[0] = String.valueOf(account.getAccountId());
                    log.debug("removing account: %s", account);
                    deleteRow("id = ?", strArr);
                    UserSession2.this.accounts.remove(account.getServiceAndUserId());
                    clearCrashlyticsUser(account);
                    eventBus.emit(new UserOnlyTaskB(UserSession2.this));
                }
            }
        });
    }

    /**
     * Returns the first account whose service equals service exactly; when several share a
     * service, the map's iteration order decides which one.
     */
    public Account getAccount(String service) {
        for (Account account : accounts.values()) {
            String accountService = account.getService();
            if (accountService != null && accountService.equals(service)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Clears SectionStorage, then, inside one state change, removes sections from the end back to
     * the start so that indices stay valid. Cover stories stay, because removeSection refuses
     * them.
     */
    public void removeAllSections() {
        SectionStorage.clear();
        mutateUserState(new StateChange() {
            @Override
            public boolean run() {
                int i = sections.size();
                while (true) {
                    i--;
                    if (i < 0) {
                        return true;
                    }
                    removeSection(sections.get(i), true, false, null, null);
                }
            }
        });
    }

    /**
     * A new list with own magazines followed by contributor magazines; changing it leaves the
     * session's lists as they are, and it is empty when neither is loaded.
     */
    public List<Magazine> getAllMagazines() {
        final List<Magazine> joinedMagazines = new ArrayList<>();

        if (magazines != null) {
            joinedMagazines.addAll(magazines);
        }

        if (contributorMagazines != null) {
            joinedMagazines.addAll(contributorMagazines);
        }

        return joinedMagazines;
    }

    /**
     * Sends the pin request with an empty action string. The callback gets onSuccess or onFailure
     * on the main thread, and a null remoteId fails at once without a request.
     */
    public void hideRemoteItem(String remoteId, final UserCallback callback) {
        if (remoteId == null) {
            callback.onFailure();
            return;
        }
        this.manager.getFlapClient().getApi().pinMagazineItem(remoteId, "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NoOpObserver<FlipboardBaseResponse>() {
            @Override
            public void onResult(FlipboardBaseResponse r2) {
                if (r2.success) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
                super.onResult(r2);
            }

            @Override
            public void onError(Throwable e2) {
                callback.onFailure();
                super.onError(e2);
            }
        });
    }

    /**
     * Returns null without a uid and builds the default sections on first use.
     */
    public Section getContentSection() {
        if (!isUidSet()) {
            return null;
        }
        if (!initialized) {
            createDefaultSections();
        }
        return contentSection;
    }

    /**
     * Collects the matches first and removes them afterwards, so the lists are not changed during
     * forEachSectionOfService. Extra sections are simply dropped; subscribed ones go through
     * removeSection with renumbering.
     */
    public void removeSectionsOfService(String partnerToRemove) {
        final List<Section> extraToRemove = new ArrayList<>();
        final List<Section> validToRemove = new ArrayList<>();

        forEachSectionOfService(partnerToRemove, new ResultCallback<Section>() {
            @Override
            public void onResult(Section section) {
                if (UserSession2.this.extraSections.contains(section)) {
                    extraToRemove.add(section);
                } else {
                    validToRemove.add(section);
                }
            }
        });

        for (Section section : extraToRemove) {
            UserSession2.this.extraSections.remove(section);
        }
        for (Section section : validToRemove) {
            removeSection(section, true, false, null, null);
        }
    }

    public List<Magazine> getContributorMagazines() {
        return contributorMagazines;
    }

    public Section getCoverStories() {
        return coverStories;
    }

    /**
     * Saves the section through SectionStorage, then updates its row with the serialized
     * descriptor and the position, clears the meta modified flag, and sets the other listed
     * columns to null. The row is matched by the section's id.
     */
    public void saveSectionPosition(final Section section) {
        final long l = System.currentTimeMillis();
        SectionStorage.save(section);
        manager.loadTable("sections", new DatabaseHandler() {
            @Override
            public void createSchema() {
                ContentValues contentValues = new ContentValues();
                contentValues.put("descriptor", ItemDebugger.serialize(section.getDescriptor()));
                contentValues.put("pos", section.getPosition());
                section.getMeta().setModified(false);

                contentValues.putNull("items");
                contentValues.putNull("sectionId");
                contentValues.putNull("title");
                contentValues.putNull("service");
                contentValues.putNull("image");
                contentValues.putNull("remoteId");
                contentValues.putNull("unreadRemoteId");
                contentValues.putNull("private");
                contentValues.putNull("unreadRemoteId");
                contentValues.putNull("tocItem");
                contentValues.putNull("metaData");

                if (updateRows(contentValues, "id = ?", new String[]{String.valueOf(section.getId())})) {
                    // Logs the milliseconds elapsed since the method started.
                    log.debug("Saved section %s, %s items: %,d ms", section.getTitle(), section.getItems().size(), System.currentTimeMillis() - l);
                }
            }
        });
    }

    /**
     * -1 stands for no local state; syncDown and refreshUserInfo send it as the known revision.
     */
    public int getStateRevision() {
        if (state == null) {
            return -1;
        }
        return state.getRevision();
    }

    /**
     * Stores the serialized state and syncNeeded (in seconds) for uid, inserting the row when no
     * existing row was updated; skipped without a uid.
     */
    void saveUserState() {
        if (!isUidSet()) {
            return;
        }
        manager.loadTableOnThread("userstate", true, new DatabaseHandler() {
            @Override
            public void createSchema() {
                ContentValues contentValues = new ContentValues();
                contentValues.put("state", ItemDebugger.serialize(state));
                contentValues.put("syncNeeded", syncNeededTime / 1000);
                if (updateRows(contentValues, "uid = ?", new String[]{uid})) {
                    log.info("updated user state in db");
                } else {
                    contentValues.put("uid", uid);
                    insertRow(contentValues);
                    log.info("inserted user state in db");
                }
            }
        });
    }

    /**
     * Searches own magazines first, then contributor magazines; remoteId may be null, since equals
     * is called on each magazine's id.
     */
    public Magazine findMagazineByRemoteId(String remoteId) {
        for (Magazine magazine : getAllMagazines()) {
            if (magazine.remoteid.equals(remoteId)) {
                return magazine;
            }
        }
        return null;
    }

    /**
     * Sends action for remoteId through the pin request. A null argument fails the callback at
     * once; otherwise the callback runs on the main thread according to the server's success flag.
     */
    public void submitRemoteAction(String remoteId, String action, final UserCallback callback) {
        if (remoteId == null || action == null) {
            callback.onFailure();
            return;
        }
        this.manager.getFlapClient().getApi().pinMagazineItem(remoteId, action).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NoOpObserver<FlipboardBaseResponse>() {
            @Override
            public void onResult(FlipboardBaseResponse r2) {
                if (r2.success) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
                super.onResult(r2);
            }

            @Override
            public void onError(Throwable e2) {
                callback.onFailure();
                super.onError(e2);
            }
        });
    }

    /**
     * Returns null for a null target or no match. While the own list is not loaded, it starts
     * fetchMagazines and returns null, so the answer only comes on a later call.
     */
    public Magazine findMagazineByTarget(String magazineTarget) {
        if (magazineTarget == null) {
            return null;
        }
        if (magazines != null) {
            for (Magazine magazine : magazines) {
                if (magazine.magazineTarget.equals(magazineTarget)) {
                    return magazine;
                }
            }
        } else {
            fetchMagazines();
        }
        return null;
    }

    /**
     * Passes contributor=false, so a null list is ignored and the current list is kept.
     */
    public void setMagazines(List<Magazine> magazines) {
        setMagazinesImpl(magazines, false);
    }

    /**
     * While the list is not loaded and a uid is set, starts a fetch and returns an immutable empty
     * list; without a uid, it returns the field as is, which may be null.
     */
    public List<Magazine> getMagazines() {
        if (magazines == null && isUidSet()) {
            fetchMagazines();
            return Collections.emptyList();
        }
        return magazines;
    }

    /**
     * With contributor=true, even a null list is assigned; in both cases only the own-magazines
     * field is written.
     */
    public void setMagazinesImpl(List<Magazine> magazines, boolean contributor) {
        if (contributor || magazines != null) {
            this.magazines = magazines;
        }
    }

    /**
     * Returns a new list of muted author ids in stored order, empty when any level of the state is
     * missing.
     */
    public List<String> getMutedAuthorIds() {
        List<String> mutedAuthorIds = new ArrayList<>();
        if (state == null || this.state.state == null || state.state.data == null) {
            return mutedAuthorIds;
        }
        state.state.data.getMutedAuthors();
        for (MutedAuthor mutedAuthor : state.state.data.getMutedAuthors()) {
            mutedAuthorIds.add(mutedAuthor.authorID);
        }
        return mutedAuthorIds;
    }


    /**
     * Makes local accounts match the server's services. Accounts whose key is not among the
     * service:userid strings of the services are removed, and each service is saved when no stored
     * account has that service name or the stored service differs. Example: local keys {a:1, b:2}
     * and services [a:1] remove b:2. A null list removes every account.
     */
    public void updateAccounts(List<UserService> services) {
        Set<String> serverAccounts = new HashSet<>(30);
        if (services != null) {
            for (UserService userService : services) {
                serverAccounts.add(userService.getService() + ":" + userService.getUserid());
            }
        }
        List<Account> accountsToDelete = new ArrayList<>(accounts.size());
        for (Map.Entry<String, Account> entry : accounts.entrySet()) {
            if (!serverAccounts.contains(entry.getKey())) {
                accountsToDelete.add(entry.getValue());
            }
        }
        removeAccounts(accountsToDelete);
        if (services != null) {
            for (UserService userService : services) {
                UserService storedUserService = findUserService(userService.getService());
                if (storedUserService == null || !storedUserService.equals(userService)) {
                    saveAccount(new Account(this, userService));
                }
            }
        }
    }

    /**
     * Same rule as getContentSection: null without a uid, built on first use.
     */
    public Section getHomeSection() {
        if (!isUidSet()) {
            return null;
        }
        if (!initialized) {
            createDefaultSections();
        }
        return homeSection;
    }

    /**
     * Writes the prominence override type into the state data as a state change; without a state
     * it reports no change, so no sync is queued.
     */
    public void setProminenceOverride(final String prominence) {
        mutateUserState(new StateChange() {
            @Override
            public boolean run() {
                if (state == null) {
                    return false;
                }
                state.state.data.prominenceOverrideType = prominence;
                return true;
            }
        });
    }

    /**
     * Returns null when there is no state.
     */
    public Map<String, Boolean> getPushNotificationSettings() {
        if (state == null) {
            return null;
        }
        return state.getPushNotificationSettings();
    }

    /**
     * Replaces the push settings in the state as a state change; without a state nothing changes
     * and no sync is queued.
     */
    public void setPushNotificationSettings(final Map<String, Boolean> settings) {
        mutateUserState(new StateChange() {
            @Override
            public boolean run() {
                if (state == null) {
                    return false;
                }
                state.setPushNotificationSettings(settings);
                return true;
            }
        });
    }

    public String getRateMeReply() {
        if (state != null && state.state != null && state.state.data != null) {
            return state.state.data.rateMeReply;
        }
        return null;
    }

    /**
     * Reports a change, and so queues a sync, only when the state and its data exist.
     */
    public void setRateMeReply(final String nextAction) {
        mutateUserState(new StateChange() {
            @Override
            public boolean run() {
                boolean z = state != null && (state.state != null && state.state.data != null);
                if (z) {
                    state.state.data.rateMeReply = nextAction;
                }
                return z;
            }
        });
    }

    /**
     * Returns the cached boards when present. Otherwise it requests them, delivers them on the
     * main thread and caches only a result that isValid, so an invalid answer is requested again
     * next time; clearPendingMagazineCache drops the cache.
     */
    public Observable<RecommendedBoards> getRecommendedBoards() {
        final RecommendedBoards recommendedBoards = this.recommendedBoards;
        if (recommendedBoards != null) {
            return Observable.just(recommendedBoards);
        }

        return FlipboardManager.getInstance2().getFlapClient().getApi()
                .getRecommendedBoards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<RecommendedBoards>() {
                    @Override
                    public void accept(RecommendedBoards recommendedBoards1) {
                        if (recommendedBoards1.isValid()) {
                            UserSession2.this.recommendedBoards = recommendedBoards1;
                        }
                    }
                });
    }

    /**
     * Renumbers newOrder consecutively as one state change, starting at 0 when the first entry is
     * cover stories and at 1 otherwise. If any position changed, sections is re-sorted,
     * SectionsChanged is emitted, and the changed positions are written to the table after 1000
     * ms. Without changes, SectionsChanged is emitted only when usageEvent is true. Example:
     * [cover 0, B 2, A 1] gives B 1 and A 2, so both are saved.
     */
    public void reorderSections(final List<Section> newOrder, boolean usageEvent) {
        // An empty list does nothing, not even the usage event.
        if (newOrder.size() == 0) {
            return;
        }
        final List<Section> changedSections = new ArrayList<>();
        mutateUserState(new StateChange() {
            @Override
            public boolean run() {
                int i = newOrder.get(0).isCoverStories() ? 0 : 1;
                for (Section section : newOrder) {
                    if (section.getPosition() != i) {
                        section.setPosition(i);
                        changedSections.add(section);
                    }
                    i++;
                }
                if (changedSections.size() > 0) {
                    sortSections();
                    return true;
                }
                return false;
            }
        });

        if (changedSections.size() > 0) {
            eventBus.emit(new SectionsChanged(this));
            log.debug("Syncing state: %d moved", changedSections.size());
            manager.runDelayed(1000L, new SavePositionsTask(this, changedSections));
            return;
        }
        if (usageEvent) {
            eventBus.emit(new SectionsChanged(this));
        }
    }

    /**
     * Find-or-create with service "flipboard" and no title, image or partner id.
     */
    public Section getOrCreateFlipboardSection(String remoteId) {
        return getOrCreateSection(remoteId, null, null, "flipboard", null, false);
    }

    /**
     * Sets the uid once: "0" is refused, the same uid again does nothing, and a different uid
     * throws. It then writes the uid into each subscribed section's row, makes this session the
     * manager's user, creates and saves the userstate row, builds the default sections and fetches
     * the unread count.
     */
    public void setUid(final String uid) {
        if (uid.equals("0")) {
            throw new IllegalArgumentException("cannot set a user's uid to 0");
        }
        if (isUidSet()) {
            if (!this.uid.equals(uid)) {
                throw new IllegalArgumentException(Strings.format("warning new uid doesn't match existing: %s vs %s", uid, this.uid));
            }
            return;
        }
        this.uid = uid;
        FirebaseCrashlytics.getInstance().setUserId(uid);
        manager.loadTableOnThread("sections", true, new DatabaseHandler() {
            @Override
            public void createSchema() {
                ContentValues contentValues = new ContentValues();
                contentValues.put("uid", uid);
                for (Section section : sections) {
                    String[] strArr = new String[1];
                    strArr[0] = String.valueOf(section.getId());
                    if (updateRows(contentValues, "id = ?", strArr)) {
                        log.debug("update user for section %s", section.getTitle());
                    } else {
                        log.error("failed to update section uid: %s", uid);
                    }
                }
            }
        });
        manager.setUser(this);
        createUserStateRow();
        saveUserState();
        createDefaultSections();
        refreshUnreadCount();
        // A sign-in count of 0 records this as a first launch.
        if (SignInHelper.getSignInCount() == 0) {
            SignInHelper.trackActivated("firstlaunch");
        }
    }

    /**
     * Finds the section by remote id in either auth/ form. If none exists, it builds one and keeps
     * it in extraSections, so later lookups return the same object; the new section is not
     * subscribed.
     */
    public Section getOrCreateSection(String remoteId, String title, String image, String service, String partnerSectionId, boolean isPrivate) {
        Section section = findSectionByRemoteId(remoteId);
        if (section == null) {
            section = new Section(remoteId, title, image, service, partnerSectionId, isPrivate);
            extraSections.add(section);
        }
        return section;
    }

    /**
     * Emits UserOnlyTaskN only when the value actually changes.
     */
    public void setUnreadCount(int unreadCount2) {
        if (unreadCount2 != this.unreadCount) {
            this.unreadCount = unreadCount2;
            eventBus.emit(new UserOnlyTaskN(this));
        }
    }

    /**
     * Same find-or-create rule as getOrCreateSection, with the section built from the link's
     * fields.
     */
    public Section getOrCreateSectionFromLink(ValidSectionLink link) {
        Section section = findSectionByRemoteId(link.getRemoteId());
        if (section == null) {
            section = new Section(link.getRemoteId(), link.getFeedType(), link.getTitle(), link.getService(), null, false);
            extraSections.add(section);
        }
        return section;
    }

    /**
     * Same find-or-create rule, with the section built from the feed link.
     */
    public Section getOrCreateSectionFromFeedLink(FeedSectionLink link) {
        Section section = findSectionByRemoteId(link.remoteid);
        if (section == null) {
            section = new Section(link);
            extraSections.add(section);
        }
        return section;
    }

    /**
     * When a state exists, an item is hidden if it, its primary item, its original, or
     * (recursively) the item it refers to is muted; once the first three pass, a refersTo item
     * decides alone. Otherwise a group with children is hidden only when every child is hidden, so
     * an empty child list counts as hidden. Without a state, only the group rule applies.
     */
    public boolean isItemHidden(FeedItem item, boolean checkAuthorMuting) {
        if (state != null) {
            if (isItemMuted(item, checkAuthorMuting)) {
                return true;
            }

            if (item.getPrimaryItem() != item && isItemMuted(item.getPrimaryItem(), checkAuthorMuting)) {
                return true;
            }

            if (item.findOriginal() != item && isItemMuted(item.findOriginal(), checkAuthorMuting)) {
                return true;
            }

            if (item.getRefersTo() != null) {
                return isItemHidden(item.getRefersTo(), checkAuthorMuting);
            }
        }
        final List<FeedItem> childItems = item.getItems();
        if (item.isGroup() && childItems != null) {
            for (FeedItem nextSubItem : childItems) {
                if (!isItemHidden(nextSubItem, checkAuthorMuting)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public Section getActivitySection() {
        if (!isUidSet()) {
            return null;
        }
        if (!initialized) {
            createDefaultSections();
        }
        return activitySection;
    }

    /**
     * True when a state exists, the network is not restricted, and at least 120000 ms have passed
     * since the last fetch started; a fetch at t=0 allows the next one at t=120000.
     */
    public boolean shouldRefreshUserInfo(long now) {
        if (hasUserState() && !FlipboardManager.getInstance2().getNetworkManager().isRestricted() && now - lastUserInfoFetch >= 120000L) {
            return true;
        }
        return false;
    }

    /**
     * Builds a new UserState for the numeric uid from the current state; uid must parse as a long.
     */
    public UserState createStateSnapshot() {
        return new UserState(Long.parseLong(uid), state);
    }

    /**
     * Decides whether a cover stories refresh may run. It returns false while less than cacheTime
     * ms have passed since the last refresh, when offline, or on a restricted network; otherwise
     * it records now and returns true. Example: with cacheTime 600000 and a refresh 300000 ms ago,
     * it returns false.
     */
    public boolean refreshCoverStories(long cacheTime) {
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime < cacheTime) {
            log.debug("not performing refresh cover stories: only %,d sec since last", (now - lastRefreshTime) / 1000);
            return false;
        } else if (!FlipboardManager.getInstance2().getNetworkManager().isConnected()) {
            log.debug("network not connected");
            return false;
        } else if (FlipboardManager.getInstance2().getNetworkManager().isRestricted()) {
            return false;
        } else {
            updateLastRefresh();
            return true;
        }
    }

    public String getAccountUsername(String service) {
        Account account = getAccount(service);
        if (account != null) {
            return account.getScreenName();
        }
        return null;
    }

    /**
     * Sorts by position into a new copy-on-write list and swaps it in; a list of 0 or 1 sections
     * is left alone. Arrays.sort on objects is stable, so equal positions keep their current
     * order.
     */
    void sortSections() {
        if (sections.size() <= 1) {
            return;
        }
        Section[] sections = new Section[this.sections.size()];
        this.sections.toArray(sections);
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section section, Section section2) {
                return section.getPosition() - section2.getPosition();
            }
        });
        this.sections = new CopyOnWriteArrayList<>(sections);
    }

    /**
     * False when there is no "flipboard" account.
     */
    public final boolean hasConfirmedEmail() {
        Account account = getAccount("flipboard");
        return account != null && account.getUserService().getConfirmedEmail();
    }

    public final boolean hasEmail() {
        Account account = getAccount("flipboard");
        return account != null && account.getEmail() != null;
    }

    /**
     * Cancels the armed timer and returns the upload for the caller to subscribe to. On success,
     * the sent state becomes the local state with the server's revision, is saved, SYNC_SUCCEEDED
     * is set and positions are renumbered to list indices. An unsuccessful reply triggers
     * refreshUserInfo, whose outcome sets the status; a request error sets SYNC_FAILED.
     */
    public Observable<UserState> putState(final UserState putState) {
        synchronized (lock) {
            if (syncTimer != null) {
                syncTimer.cancel();
            }
        }
        return FlipboardManager.getInstance2().getFlapClient().putState(putState).doOnNext(new Consumer<UserState>() {
            public void accept(UserState ustate) {
                // A userid in the reply becomes the uid when the session had none, before the rest
                // of the reply is handled.
                if (ustate.userid > 0 && !isUidSet()) {
                    setUid(String.valueOf(ustate.userid));
                }
                if (ustate.success) {
                    UserState updateState = state = putState;
                    log.debug("put state succeeded: revision %s => %s", updateState.state.revision, ustate.revision);
                    state.state.revision = ustate.revision;
                    saveUserState();
                    setSyncStatus(SyncStatus.SYNC_SUCCEEDED);

                    // Walks from the end, setting each section's position to its index; [cover, A,
                    // B] gets 0, 1, 2.
                    for (int i = sections.size(); --i >= 0; ) {
                        Section section = sections.get(i);
                        if (section.getPosition() != i) {
                            section.setPosition(i);
                        }
                    }
                } else {
                    log.debug("put state failed: %s", ustate);
                    refreshUserInfo(new FlapClient.ResponseCallback() {
                        @Override
                        public void onError(String errorMessage) {
                            setSyncStatus(SyncStatus.SYNC_FAILED);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            setSyncStatus(SyncStatus.SYNC_SUCCEEDED);
                        }
                    });
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            public void accept(Throwable th) {
                log.debug("PutState failure: %s", th);
                setSyncStatus(SyncStatus.SYNC_FAILED);
            }
        });
    }

    /**
     * Fetches the first-launch section list, parses it as a map from locale to section infos, and
     * subscribes each entry for the best locale: the full locale string (such as en_US), else the
     * language (en), else "en". Each entry goes through addSectionDefault, with its third argument
     * true only for the last entry.
     */
    public void loadFirstLaunchSections() {
        FlipboardManager.getInstance2().getFlapClient().fetchResource("firstLaunchFeedDirect.json", null, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Response<ResponseBody>>() {
            @Override
            public void accept(Response<ResponseBody> response) {
                // A response other than 200 has its body closed and becomes an error, which
                // onError reports.
                if (response.code() != 200) {
                    if (response.body() != null) {
                        response.body().close();
                    }
                    throw new RuntimeException("Unexpected response from flap: " + response.message());
                }
            }
        }).map(new Function<Response<ResponseBody>, Map<String, ArrayList<DefaultSectionInfo>>>() {
            @Override
            public Map<String, ArrayList<DefaultSectionInfo>> apply(Response<ResponseBody> response) {
                TypeReference<Map<String, ArrayList<DefaultSectionInfo>>> type =
                        new TypeReference<Map<String, ArrayList<DefaultSectionInfo>>>() {
                        };
                ResponseBody body = response.body();
                try {
                    // The body is closed in finally, whether parsing succeeds or throws.
                    return (Map<String, ArrayList<DefaultSectionInfo>>) ItemDebugger.fromJsonStream(body.byteStream(), type.getType());
                } finally {
                    body.close();
                }
            }
        }).subscribe(new NoOpObserver<Map<String, ArrayList<DefaultSectionInfo>>>() {
            @Override
            public void onResult(Map<String, ArrayList<DefaultSectionInfo>> mapArrayList) {
                String localeString = Locale.getDefault().toString();
                String localeLanguageString = Locale.getDefault().getLanguage();

                String localeToParse = "";
                if (mapArrayList.containsKey(localeString)) {
                    localeToParse = localeString;
                } else if (mapArrayList.containsKey(localeLanguageString)) {
                    localeToParse = localeLanguageString;
                } else {
                    localeToParse = "en";
                }
                ArrayList<DefaultSectionInfo> sectionInfos = mapArrayList.get(localeToParse);
                for (int i = 0; i < sectionInfos.size(); i++) {
                    DefaultSectionInfo info = sectionInfos.get(i);
                    Section newDefaultSection = new Section(info.remoteid, null, info.title, "flipboard", info.imageURL, false);
                    boolean lastSection = i == sectionInfos.size() - 1;
                    addSectionDefault(newDefaultSection, true, lastSection, "default_toc", null, null);
                }
            }

            @Override
            public void onError(Throwable th) {
                ErrorReporter.report(th, null);
            }
        });
    }

    public boolean isUidSet() {
        return uid != null && !uid.equals("0");
    }

    /**
     * Applies state received from the server to the local sections and database.
     */
    void applyServerState(UserState userState) {
        // Does nothing for a null state or one without data or sections. When the revision
        // matches, it only flags account sections for refresh; for an unmodified reply with a
        // lower revision, it only copies that revision. Otherwise it adopts and saves the state,
        // removes local sections missing from the server list, and adds or moves the others to
        // positions 1, 2, 3 in server order.
        if (userState.state == null) {
            ErrorReporter.report(new IllegalStateException("State is null when trying to save it"), null);
            return;
        }

        final int oldRevision = getStateRevision();
        if (userState.getRevision() == oldRevision) {
            log.debug("sync not required: revision %d", oldRevision);
            refreshSectionsForAccount(null);
            return;
        } else if (userState.state.unmodified && userState.getRevision() < oldRevision) {
            log.debug("sync weirdness: got back unmodified, with different revision: old %d, new %d", oldRevision, userState.getRevision());
            ErrorReporter.report(new IllegalStateException("State is unmodified, but the revision is different"), null);

            state.state.revision = userState.state.revision;
            return;
        }

        if (userState.state.data == null || userState.state.data.tocSections == null || userState.state.data.tocSections.isEmpty()) {
            ErrorReporter.report(new IllegalStateException("State from the server is not acceptable"), ItemDebugger.toJsonString(userState));
            return;
        }

        this.state = userState;
        syncNeededTime = 0L;
        saveUserState();
        final Set<String> allRemoteids = new HashSet<>();

        for (TocSection toc : userState.state.data.tocSections) {
            allRemoteids.add(toc.getRemoteid());
        }
        log.debug("sync: server sections: %s", allRemoteids);

        // Guards against removing every local section.
        if (allRemoteids.size() == 0) {
            log.warning("refusing to nuke all my sections on a user sync: %s", userState);
            return;
        }

        // Makes applyStateChange return early for the removeSection and addSection calls below, so
        // they queue no uploads of their own; the finally clears it even on an exception.
        applyingServerState = true;
        final FlipboardManager flipboardManager = FlipboardManager.getInstance2();

        try {
            // Removal walks from the end, so index i still points at unvisited entries after a
            // removal. Cover stories stay, because removeSection refuses them.
            for (int i = sections.size(); --i >= 0; ) {
                Section section = sections.get(i);
                if (allRemoteids.contains(section.getRemoteId()) || allRemoteids.contains(section.getRemoteId())) {
                    log.debug("keep section %s", section);
                } else {
                    removeSection(section, false, false, null, null);
                }
            }

            int index = 1;
            boolean anyMoved = false;
            boolean anyAdded = false;
            for (TocSection note : userState.state.data.tocSections) {
                Section nextSection = new Section(note);
                // addSection returns the already subscribed section for a match, so identity with
                // nextSection shows whether it was newly added. persistToServer and backendSync
                // are off, so no per-section reorder or fetch happens. The first server section
                // gets index 1, leaving 0 for cover stories.
                Section unchangedOrAdded = addSection(nextSection, index, false, false, false, null, null, null, true);
                boolean added = unchangedOrAdded == nextSection;
                anyAdded |= added;
                // Newly added sections already received this index in addSection, so only kept
                // sections that moved reach this; their rows are saved right away.
                if (unchangedOrAdded.getPosition() != index) {
                    unchangedOrAdded.setPosition(index);
                    saveSectionPosition(unchangedOrAdded);
                    anyMoved = true;
                }
                if (added) {
                    unchangedOrAdded.setNeedsRefresh(true);
                }
                index += 1;
            }
            // Re-sorts only when a position changed; SectionsChanged is emitted once if anything
            // moved or was added, and added sections then get their content fetched.
            if (anyMoved) {
                sortSections();
                eventBus.emit(new SectionsChanged(this));
            } else if (anyAdded) {
                eventBus.emit(new SectionsChanged(this));
            }
            if (anyAdded) {
                manager.fetchSections(sections);
            }
            flipboardManager.ensurePushSettings(this);

        } finally {
            applyingServerState = false;
        }
    }

    @Override
    public String toString() {
        return Strings.format("User[uid=%s: %d sections, %d accounts]", uid, sections.size(), accounts.size());
    }

    /**
     * Puts the magazine first in the own list and emits MagazineAction; nothing happens while the
     * list is not loaded. The table is written separately, by saveMagazine.
     */
    public void addMagazine(Magazine magazine) {
        if (magazines != null) {
            magazines.add(0, magazine);
            eventBus.emit(new MagazineAction(this, magazine.remoteid));
        }
    }

    public boolean hasSections() {
        return sections != null && !sections.isEmpty();
    }

    public String describe() {
        return Strings.format("User[uid=%s: %d sections, %d accounts]\n\naccounts=%s\n", uid, sections.size(), accounts.size(), accounts);
    }

    /**
     * Puts section in place of the subscribed section it matches by isSameSection, at that
     * section's index. The old section is removed first, so addSection does not find it and
     * inserts the new object. With no match, index -1 is passed, which addSection turns into
     * position 1.
     */
    public Section replaceSection(Section section, String nav_from) {
        Section sectionToDelete = null;
        int index = 0;
        for (Section s : sections) {
            if (s.isSameSection(section)) {
                sectionToDelete = s;
                break;
            }
            index++;
        }
        if (sectionToDelete != null) {
            removeSection(sectionToDelete, false, true, nav_from, null);
        }
        return addSection(section, sectionToDelete == null ? -1 : index, true, true, true, nav_from, null, null, true);
    }

    /**
     * Starts at most one pair of requests at a time, for the own and the contributor lists of the
     * manager's current user; logged-out sessions skip it. Each success stores its list in memory
     * and in the table. UserOnlyTaskS is emitted only when the request that finishes last
     * succeeds, because a failure just decrements the count.
     */
    public void fetchMagazines() {
        log.info("trying to fetch magazines, already fetching %s", pendingMagazineFetches);
        if (isLoggedOut()) {
            return;
        }

        // compareAndSet(0, 2) checks that no round is running and reserves one count for each of
        // the two requests in one step.
        if (pendingMagazineFetches.compareAndSet(0, 2)) {
            FlipboardManager.getInstance2().getFlapClient().getApi().getMagazines(FlipboardManager.getInstance2().getUser().uid).subscribeOn(Schedulers.io()).subscribe(new NoOpObserver<MagazineListResult>() {
                @Override
                public void onResult(MagazineListResult magazineListResult) {
                    UserSession2 userSession = UserSession2.this;
                    // A null list from the server becomes an empty mutable list, so later calls
                    // see the list as loaded.
                    if ((magazines = magazineListResult.magazines) == null) {
                        magazines = new ArrayList<>();
                    }
                    saveMagazines(magazines, false);
                    if (pendingMagazineFetches.decrementAndGet() == 0) {
                        eventBus.emit(new UserOnlyTaskS(userSession));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    pendingMagazineFetches.decrementAndGet();
                    log.info("failure fetching magazines: %s", e);
                }
            });
            FlipboardManager.getInstance2().getFlapClient().getApi().getContributorMagazines(FlipboardManager.getInstance2().getUser().uid).subscribeOn(Schedulers.io()).subscribe(new NoOpObserver<MagazineListResult>() {
                @Override
                public void onResult(MagazineListResult magazineListResult) {
                    UserSession2 userSession = UserSession2.this;
                    // A null list becomes an immutable empty list.
                    if ((contributorMagazines = magazineListResult.magazines) == null) {
                        contributorMagazines = Collections.emptyList();
                    }
                    saveMagazines(contributorMagazines, true);
                    if (pendingMagazineFetches.decrementAndGet() == 0) {
                        eventBus.emit(new UserOnlyTaskS(userSession));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    pendingMagazineFetches.decrementAndGet();
                    log.info("failure fetching contributor magazines: %s", e);
                }
            });
        }
    }

    /**
     * Writes the account as a serialized UserService plus its meta, with the other listed columns
     * set to null. A known key reuses the old row id and meta, and skips the write when the meta
     * is unmodified and the old account equals the new one; otherwise it updates the row. A new
     * key inserts a row, announces the service and flags that service's sections for refresh.
     * After a write, crash-report data is updated and push registration runs for a "flipboard"
     * account.
     */
    public void saveAccount(final Account account) {
        manager.loadTableOnThread("accounts", true, new DatabaseHandler() {
            @Override
            public void createSchema() {
                ContentValues contentValues = new ContentValues();
                Account oldAccount = accounts.get(account.getServiceAndUserId());
                contentValues.put("uid", uid);
                contentValues.put("descriptor", ItemDebugger.serialize(account.getUserService()));
                contentValues.putNull("service");
                contentValues.putNull("serviceId");
                contentValues.putNull("name");
                contentValues.putNull("screenName");
                contentValues.putNull("email");
                contentValues.putNull("image");
                contentValues.putNull("profile");
                contentValues.put("metaData", ItemDebugger.serialize(account.getMeta()));
                if (oldAccount != null) {
                    account.setAccountId(oldAccount.getAccountId());
                    account.setMeta(oldAccount.getMeta());
                    if (!account.getMeta().modified && oldAccount.equals(account)) {
                        return;
                    }
                    updateRows(contentValues, "id = ?", new String[]{String.valueOf(oldAccount.getAccountId())});
                    log.debug("Updated account: %s:%s", account.getService(), oldAccount.getAccountId());
                    accounts.put(account.getServiceAndUserId(), account);
                    if ("flipboard".equals(account.getService())) {
                        eventBus.emit(new ProfileHeaderChanged(UserSession2.this));
                    }
                } else {
                    account.setAccountId(insertRow(contentValues));
                    if (account.getAccountId() >= 0) {
                        log.info("added account: %s", account);
                    }
                    accounts.put(account.getServiceAndUserId(), account);
                    eventBus.emit(new ServiceAction(UserSession2.this, account));
                    refreshSectionsForAccount(account);
                }
                account.getMeta().modified = false;
                updateCrashlyticsUser(account);
                if ("flipboard".equals(account.getService())) {
                    PushRegistrar.registerCurrentUser();
                }
            }
        });
    }

    /**
     * Only announces the hidden item to filter listeners; nothing is stored in the state, unlike
     * hideSourceUrl.
     */
    public void hideItem(FeedItem item) {
        filterEvents.emit(new ItemHiddenEvent(item, StringRes.itemHidden));
    }

    public boolean addFollowedSection(Section section, boolean usageEvent, String category, String action, Ad ad) {
        return unfollowSection(section, usageEvent, category, action, ad, null);
    }

    public Section addSectionAt(Section section, int index, boolean backendSync, boolean sectionInAction, String nav_from, String adMetric, String fromWhere) {
        return addSection(section, index, true, backendSync, sectionInAction, nav_from, adMetric, fromWhere, true);
    }

    /**
     * Adds the item's source URL to the state's hidden list. The filter event fires, and a sync is
     * queued, only when addHiddenURL reports a new entry; items without a source URL are ignored.
     */
    public void hideSourceUrl(final FeedItem item) {
        final String sourceURL = item.getSourceURL();
        if (sourceURL != null) {
            mutateUserState(new StateChange() {
                @Override
                public boolean run() {
                    boolean modified = state != null && state.addHiddenURL(sourceURL);
                    if (modified) {
                        filterEvents.emit(new ItemHiddenEvent(item, StringRes.contentHidden));
                    }
                    return modified;
                }
            });
        }
    }

    /**
     * Unsubscribes the section with renumbering. For an author section, it also clears the
     * following flag right away and asks the server to unfollow, restoring the old flag if the
     * request fails; that request is sent even when nothing was removed. Board tracking and the ad
     * metric run only after an actual removal.
     */
    public boolean unfollowSection(Section section, boolean isAuthor, String nav_from, String adMetric, Ad ad, String fromWhere) {
        boolean removed = removeSection(section, true, isAuthor, nav_from, fromWhere);
        if (section.isAuthorSection()) {
            final boolean oldState = section.isFollowingAuthor();

            List<String> following = Collections.singletonList(section.getDescriptor().getUserid());
            FlipboardManager.getInstance2().getFlapClient().getApi().unfollowUser(following, section.getAuthorService(), null).subscribeOn(Schedulers.io()).doOnNext(new Consumer<FlapObjectResult>() {
                @Override
                public void accept(FlapObjectResult flipboardBaseResponse) {
                    if (!flipboardBaseResponse.success) {
                        throw new RuntimeException("Server says unsuccessful");
                    }
                }
            }).subscribe(new NoOpObserver<FlapObjectResult>() {
                @Override
                public void onError(Throwable th) {
                    section.getDescriptor().setFollowingAuthor(oldState);
                    eventBus.emit(new SectionUserSession(UserSession2.this, section));
                }
            });
            section.getDescriptor().setFollowingAuthor(false);
            eventBus.emit(new SectionUserSession(this, section));
        }
        if (removed) {
            if (section.isBoard()) {
                BoardTracker.trackUnfollow(section, "follow_button");
            }
            AdManager.logAdMetricSimple(adMetric, ad, true, false);
        }
        return removed;
    }

    /**
     * Adds at position 1 through addSectionFull, with usagePerformType true.
     */
    public Section addSectionDefault(Section section, boolean backendSync, boolean sectionInAction, String nav_from, String adMetric, String fromWhere) {
        return addSectionFull(section, backendSync, sectionInAction, nav_from, adMetric, fromWhere, true);
    }

    /**
     * Drops the cached recommended boards, so the next getRecommendedBoards call asks the server.
     */
    public void clearPendingMagazineCache() {
        recommendedBoards = null;
        eventBus.emit(new UserOnlyTaskCache(this));
    }

    /**
     * The reverse of muteAuthors, except that no filter event is emitted.
     */
    public void unmuteAuthors(final List<UserState.MutedAuthor> authors) {
        Logger.main.info("Usage, unmute authors: %s", authors);
        mutateUserState(new StateChange() {
            @Override
            public boolean run() {
                if (state != null) {
                    return state.unmuteAuthors(authors);
                }
                Logger.main.warning("Can't unmute user, currentState is null");
                return false;
            }
        });
        refreshSectionStates();
    }

    /**
     * Always passes index -1, which addSection turns into position 1, right after cover stories.
     */
    public Section addSectionFull(Section section, boolean backendSync, boolean sectionInAction, String nav_from, String adMetric, String fromWhere, boolean usagePerformType) {
        return addSection(section, -1, true, backendSync, sectionInAction, nav_from, adMetric, fromWhere, usagePerformType);
    }


    /**
     * Logged in means having an account for the "flipboard" service; the local accounts decide
     * this, not the uid.
     */
    public final boolean isLoggedOut() {
        return (getAccount("flipboard") == null);
    }

    /**
     * Removes every listed domain; like muteSourceDomain, it reports a change whenever the state
     * data exists.
     */
    public void unmuteSourceDomains(final List<String> domains) {
        mutateUserState(new StateChange() {
            @Override
            public boolean run() {
                boolean z = state != null && (state.state != null && state.state.data != null);
                if (z) {
                    state.state.data.mutedSourceDomains.removeAll(domains);
                }
                return z;
            }
        });
    }

    // ------------------------------------------------------------------
    // The session under the names and forms its callers use.

    /** The shared event bus, for callers that reach it through a session. */
    public Subject<UserAction> getEventBus() {
        return eventBus;
    }

    public String getUserId() {
        return uid;
    }

    /**
     * Same value as uid and getUserId.
     */
    public String getId() {
        return uid;
    }

    public final boolean isLoggedIn() {
        return !isLoggedOut();
    }

    /** Without an account the user can read but not like, comment or flip. */
    public boolean isGuest() {
        return isLoggedOut();
    }

    public boolean isReadOnly() {
        return isLoggedOut();
    }

    public boolean isCommentingDisabled() {
        return isLoggedOut();
    }

    /** The app runs as the companion briefing app. */
    public boolean isBriefingMode() {
        return manager.isBriefingPlus();
    }

    public boolean hasBriefingPlus() {
        return manager.isBriefingPlus();
    }

    public boolean hasVerifiedEmail() {
        return hasConfirmedEmail();
    }

    /** The profile privacy switch shows whether the profile is private. */
    public boolean getPrivacyToggleEnabled() {
        return privateProfile;
    }

    public UserState getUserState() {
        return state;
    }

    public Account getAccountById(String service) {
        return getAccount(service);
    }

    public boolean hasService(String service) {
        return hasAccount(service);
    }

    public boolean isServiceConnected(String service) {
        return hasAccount(service);
    }

    public boolean isLoggedInToService(String service) {
        return hasAccount(service);
    }

    public Section getSection(String remoteId) {
        return findSectionByRemoteId(remoteId);
    }

    public Section getSectionById(String remoteId) {
        return findSectionByRemoteId(remoteId);
    }

    public Section findSectionById(String remoteId) {
        return findSectionByRemoteId(remoteId);
    }

    public Section findSection(String remoteId) {
        return findSectionByRemoteId(remoteId);
    }

    public Section findSection(FeedSectionLink link) {
        return findSectionByRemoteId(link.remoteid);
    }

    public Section findSection(ValidSectionLink link) {
        return findSectionByRemoteId(link.getRemoteId());
    }

    public Section getSectionForLink(FeedSectionLink link) {
        return getOrCreateSectionFromFeedLink(link);
    }

    /** The section for remoteId, or a new unsubscribed one the session keeps for later lookups. */
    public Section findOrCreateSection(String remoteId, String feedType, String title, String service, String imageUrl, boolean isPrivate) {
        Section section = findSectionByRemoteId(remoteId);
        if (section == null) {
            section = new Section(remoteId, feedType, title, service, imageUrl, isPrivate);
            extraSections.add(section);
        }
        return section;
    }

    /** Makes a section known to the session without subscribing to it. */
    public void registerSection(Section section) {
        addExtraSection(section);
    }

    public boolean isFollowing(Section section) {
        return isSubscribed(section);
    }

    /**
     * Matches by isSameSection against subscribed sections only; extra sections do not count.
     */
    public boolean isSubscribed(Section section) {
        for (Section s : sections) {
            if (s.isSameSection(section)) {
                return true;
            }
        }
        return false;
    }

    public void muteDomain(String domain) {
        muteSourceDomain(domain);
    }

    public void addMutedAuthors(List<UserState.MutedAuthor> authors) {
        muteAuthors(authors);
    }

    public void setProminenceOverrideType(String prominence) {
        setProminenceOverride(prominence);
    }

    /** Pins the item to the top of the magazine. */
    public void pinItem(String magazineTarget, String itemId, UserCallback callback) {
        submitRemoteAction(magazineTarget, itemId, callback);
    }

    public void unpinItem(String magazineTarget, UserCallback callback) {
        hideRemoteItem(magazineTarget, callback);
    }

    /** Stores the magazine list after a magazine was added to it. */
    public void saveMagazine(Magazine magazine) {
        if (magazines != null) {
            saveMagazines(magazines, false);
        }
    }

    /**
     * Stored in preferences only; no event is emitted.
     */
    public void setHasLiked(boolean liked) {
        prefs.edit().putBoolean("user_has_liked", liked).apply();
    }

    /**
     * Stored in preferences only; no event is emitted.
     */
    public void setHasFlipped(boolean flipped) {
        prefs.edit().putBoolean("user_has_flipped", flipped).apply();
    }

    /** The content edition changed: every section loads again for the new edition. */
    public void onEditionChanged() {
        for (Section section : sections) {
            section.setNeedsRefresh(true);
        }
        eventBus.emit(new SectionsChanged(this));
    }

    /**
     * Emitted on filterEvents after an author or domain is muted, with a string resource id such
     * as StringRes.contentHidden as targetId.
     */
    public static class SourceMutedEvent extends FilterEvent {
        public SourceMutedEvent(int targetId) {
            super(FilterType.SOURCE_MUTED, targetId);
        }
    }

    /**
     * Emitted on filterEvents with the item that was hidden.
     */
    public static class ItemHiddenEvent extends FilterEvent {
        public final FeedItem item;

        public ItemHiddenEvent(FeedItem item, int targetId) {
            super(FilterType.ITEM_HIDDEN, targetId);
            this.item = item;
        }
    }

    /**
     * Base of the filter events; its FilterType lets EventBus subscribers tell ITEM_HIDDEN from
     * SOURCE_MUTED.
     */
    @Deprecated
    public static abstract class FilterEvent extends EventBus.Event<FilterEvent.FilterType> {

        public final int targetId;

        public enum FilterType {
            ITEM_HIDDEN,
            SOURCE_MUTED
        }

        public FilterEvent(FilterType type, int targetId) {
            super(type);
            this.targetId = targetId;
        }
    }

    /**
     * Receives the outcome of submitRemoteAction and hideRemoteItem, on the main thread once a
     * response arrives, or at once for null arguments.
     */
    public interface UserCallback {
        void onFailure();

        void onSuccess();
    }

    /**
     * An edit that applyStateChange runs under lock. It should return true only when something
     * changed, since false skips the sync.
     */
    public interface StateChange {
        boolean run();
    }

    /**
     * Event types carried by feedbackEvents.
     */
    public enum FeedbackReason {
        FLAGGED_ITEM,
        DISINTEREST,
        OFF_TOPIC,
        REPORT_PAYWALL,
        MUTED_ITEM,
        UNMUTED_SOURCE
    }

    public static class ItemFeedbackEvent extends EventBus.Event<FeedbackReason> {
        public final FeedItem item;

        public ItemFeedbackEvent(FeedbackReason type, FeedItem item) {
            super(type);
            this.item = item;
        }
    }

    /**
     * SYNC_STARTED is set by syncDown; SYNC_FAILED and SYNC_SUCCEEDED end a sync in setSyncStatus
     * and release the callbacks added through syncDown.
     */
    public enum SyncStatus {
        SYNC_STARTED,
        SYNC_FAILED,
        SYNC_SUCCEEDED,
        SYNC_NOT_REQUIRED
    }
}
