/*
 * Shows a paged list of people a user might follow, fetched either from a follow-list endpoint by
 * page key or, in contact mode, from batches of e-mail addresses read from the device contacts.
 * loadMore starts one request at a time, guarded by loading and hasMore. The fragment itself is
 * the response callback: onSuccess and onError post to the main thread to append items, update the
 * paging flags, refresh the adapter and choose between the list and the empty-state view.
 * Scrolling to the end calls loadMore, and event-bus actions either update follow state in place
 * or restart loading after a login to the service.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.contract.ActivityResultContracts;

import flipboard.activities.BaseActivity;
import flipboard.activities.BaseFragment;
import flipboard.activities.ServiceLoginActivity;
import flipboard.model.ConfigService;
import flipboard.model.FeedSectionLink;
import flipboard.model.UserListResult;
import flipboard.service.ConfigAccess;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionUserSession;
import flipboard.service.ServiceAction;
import flipboard.service.UserAction;
import flipboard.service.UserSession2;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialActions;

import json.ItemDebugger;

import rx.AutoDisposer;

import res.Layouts;
import res.ResIds;
import res.StringRes;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.util.CollectionUtils;
import app.util.Strings;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FindFriendsFragment extends BaseFragment implements FlapClient.ResponseCallback<Map<String, Object>> {
    /**
     * Backing list, passed to FriendsAdapter through this fragment. Only the main-thread runnables
     * posted by onSuccess append to it.
     */
    final ArrayList<FeedSectionLink> items = new ArrayList<>();
    FlapClient.FollowListEndpoint listType;
    String uid;
    String serviceId;
    /**
     * Cleared when a page arrives without a page key (except in contact mode), on error, when the
     * contacts cursor runs out, or when an external service is not logged in. A matching
     * ServiceAction sets it again.
     */
    boolean hasMore = true;
    /**
     * Null before the first request; afterwards it holds the key of the next page returned by the
     * server.
     */
    String pageKey;
    /**
     * Stops overlapping requests, and keeps the empty view hidden while a request is pending.
     */
    boolean loading;
    boolean failed;
    FriendsAdapter adapter;
    String usageSource;
    private RecyclerView recyclerView;
    private ViewGroup emptyView;
    private TextView titleView;
    private TextView actionView;
    private LinearLayoutManager layoutManager;
    private ContentResolver contentResolver;
    private Cursor contactCursor;
    /**
     * Set after a successful service login so that the next response is reported as a usage event.
     * reportUsage clears it again, so each login reports once.
     */
    private boolean awaitingResult = false;
    /**
     * AndroidX requires registerForActivityResult to run before the fragment is created, which
     * this field initializer ensures.
     */
    private final ActivityResultLauncher<Intent> loginLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLoginResult);

    private void showInviteAction() {
        actionView.setVisibility(View.VISIBLE);
        actionView.setText(StringRes.invite_friends);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity activity = getBaseActivity();
                if (activity != null) {
                    SocialActions.shareText(activity, getString(StringRes.invite_friends_title), getString(StringRes.invite_friends_message), null);
                }
            }
        });
    }

    /**
     * Only RESULT_OK marks a pending report. The refetch itself is started by the ServiceAction
     * event in onCreateView, not here.
     */
    private void onLoginResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            awaitingResult = true;
        }
    }

    /**
     * A null result is logged as success 0. Otherwise it is logged as success 1 together with that
     * page's item count.
     */
    private void reportUsage(List<FeedSectionLink> result) {
        UsageEvent eventLogin = UsageEvent.create(UsageEvent.EventAction.connect_find_friends, UsageEvent.EventCategory.social)
                .set(UsageEvent.CommonEventData.target_id, serviceId);
        if (result != null) {
            eventLogin.set(UsageEvent.CommonEventData.success, 1);
            eventLogin.set(UsageEvent.CommonEventData.num_items, result.size());
        } else {
            eventLogin.set(UsageEvent.CommonEventData.success, 0);
        }
        eventLogin.submit();
        awaitingResult = false;
    }

    /**
     * Runs on the IO thread from loadMore. The resolver and contacts cursor are created once and
     * kept, so each batch resumes where the last one stopped. The loop may exceed max, because a
     * contact's e-mails are all added together: with max 50 and 49 collected, a contact with 3
     * addresses gives 52. When the cursor is exhausted, hasMore becomes false.
     */
    public ArrayList<String> collectContactEmails(int max) {
        ArrayList<String> contactEmails = new ArrayList<>();
        if (contentResolver == null) {
            contentResolver = getActivity().getContentResolver();
        }
        if (contactCursor == null) {
            contactCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        }

        String contactId;

        while (contactEmails.size() < max && hasMore) {
            if (!contactCursor.isClosed() && contactCursor.moveToNext()) {
                contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                // One e-mail query per contact, with the contact id bound to the selection
                // argument.
                Cursor emailCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);

                while (emailCursor.moveToNext()) {
                    String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    if (!CollectionUtils.isNullOrEmpty(email)) {
                        contactEmails.add(email);
                    }
                }
                // Each per-contact cursor is closed here, while the contacts cursor stays open
                // until onDestroy.
                emailCursor.close();
            } else {
                hasMore = false;
                break;
            }
        }

        return contactEmails;
    }

    @Override
    public void onSuccess(final Map<String, Object> result) {
        // The untyped map is turned into UserListResult by a JSON round trip. A null result leads
        // to no new items and a null page key.
        UserListResult userListResult = ItemDebugger.fromJson(ItemDebugger.toJson(result), UserListResult.class);
        final List<FeedSectionLink> pageItems = userListResult != null ? userListResult.items : null;
        if (awaitingResult) {
            reportUsage(pageItems);
        }
        final String nextPageKey = userListResult != null ? userListResult.pageKey : null;
        FlipboardManager.getInstance().postToMain(new Runnable() {
            public void run() {
                loading = false;
                if (pageItems != null) {
                    items.addAll(pageItems);
                }
                pageKey = nextPageKey;
                // Contact mode has no page keys, so a null key does not end paging there. Only
                // running out of contacts does.
                if (pageKey == null && listType != FlapClient.FollowListEndpoint.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
                    hasMore = false;
                }
                adapter.notifyDataSetChanged();
                updateViews();
            }
        });
    }

    /**
     * Does nothing when paging has ended or a request is already in flight. loading stays true
     * until onSuccess or onError clears it.
     */
    public void loadMore() {
        if (hasMore && !loading) {
            loading = true;
            if (listType == FlapClient.FollowListEndpoint.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
                FlipboardManager.getInstance().runOnIo(new Runnable() {
                    @Override
                    public void run() {
                        // Contacts are read on the IO thread, and the lookup request is then
                        // issued from the main thread.
                        final ArrayList<String> emails = collectContactEmails(ConfigAccess.getConfig().getMaxNumberEmailsPerLookupRequest());
                        FlipboardManager.getInstance().postToMain(new Runnable() {
                            @Override
                            public void run() {
                                FlipboardManager.getInstance().getAccountsHolder().fetchSuggestedFollowsFromEmail(uid, emails, serviceId, FindFriendsFragment.this);
                            }
                        });
                    }
                });
            } else {
                // A null serviceId is treated the same as "flipboard".
                final boolean flipboard = serviceId == null || serviceId.equals("flipboard");
                FlipboardManager.getInstance().getAccountsHolder().fetchFollowList(uid, pageKey, listType, flipboard, serviceId, this);
            }
        }
    }

    /**
     * The empty view shows only when there are no items and no request is pending. Empty-state
     * text and action are set only on failure or when viewing your own profile; otherwise the
     * title text is left unchanged.
     */
    void updateViews() {
        if (items.isEmpty() && !loading) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        if (failed) {
            if (FlipboardManager.getInstance().getNetworkManager().isConnected()) {
                titleView.setText(StringRes.load_failed_message);
            } else {
                titleView.setText(StringRes.offline_message);
            }
            actionView.setVisibility(View.GONE);
        } else {
            // True only when the requested uid equals the signed-in user's uid; a null uid gives
            // false.
            boolean ownProfile = FlipboardManager.getInstance().getUser().uid.equals(uid);

            if (listType == FlapClient.FollowListEndpoint.SUGGESTED_FOLLOWERS) {
                if (ownProfile) {
                    boolean isServiceUsername = !CollectionUtils.isNullOrEmpty(serviceId) && !"flipboard".equals(serviceId);
                    boolean isServiceLoggedIn = FlipboardManager.getInstance().getUser().isLoggedInToService(serviceId);
                    // Example cases: "twitter" while not logged in gives a connect prompt; a null
                    // serviceId or "flipboard" gives "no suggested friends"; a logged-in external
                    // service gives its "no friends" message.
                    boolean requiresLogin = isServiceUsername && !isServiceLoggedIn;
                    if (requiresLogin) {
                        ConfigService service = FlipboardManager.getInstance().getConfigServiceById(serviceId);
                        titleView.setText(Strings.format(getString(StringRes.connect_service_prompt_format, service.displayName())));
                        actionView.setVisibility(View.VISIBLE);
                        actionView.setText(StringRes.connect_action);
                        actionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ServiceLoginActivity.class);
                                intent.putExtra("service", serviceId);
                                // The login result comes back through onLoginResult.
                                loginLauncher.launch(intent);
                            }
                        });
                    } else if (!isServiceUsername) {
                        titleView.setText(StringRes.no_suggested_friends);

                        showInviteAction();
                    } else {
                        ConfigService service = FlipboardManager.getInstance().getConfigServiceById(serviceId);
                        titleView.setText(Strings.format(FlipboardManager.getInstance().getContext().getString(StringRes.no_service_friends_format), service.displayName()));

                        showInviteAction();
                    }
                }
            } else if (listType == FlapClient.FollowListEndpoint.SUGGESTED_FOLLOWERS_FROM_EMAIL && ownProfile) {
                titleView.setText(StringRes.no_contact_friends);
                showInviteAction();
            }

        }
    }

    @Override
    public void onError(String errorMessage) {
        // Same reporting path as onSuccess, but the null argument logs a failure.
        if (awaitingResult) {
            reportUsage(null);
        }

        FlipboardManager.getInstance().postToMain(new Runnable() {
            public void run() {
                failed = true;
                loading = false;
                // An error ends paging until a ServiceAction sets hasMore again. Resetting pageKey
                // makes that restart begin at the first page.
                hasMore = false;
                pageKey = null;
                adapter.notifyDataSetChanged();
                updateViews();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            uid = args.getString("uid");
            // The arguments must name a FollowListEndpoint constant; valueOf throws on a null or unknown
            // name.
            listType = FlapClient.FollowListEndpoint.valueOf(args.getString("listType"));
            serviceId = args.getString("serviceId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Default usage source from the list type; the serviceId checks below may overwrite it.
        switch (listType) {
            case SUGGESTED_FOLLOWERS: {
                usageSource = "find_friends";
            }
            break;
            case SUGGESTED_FOLLOWERS_FROM_EMAIL: {
                usageSource = "find_friends_contacts";
            }
            break;
            default:
                break;
        }


        // Inflated with a null parent, so layout attributes on the root element are not applied.
        ViewGroup rootView = (ViewGroup) inflater.inflate(Layouts.find_friends_fragment, null);
        recyclerView = (RecyclerView) rootView.findViewById(ResIds.find_friends_list);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        emptyView = (ViewGroup) rootView.findViewById(ResIds.find_friends_empty);
        titleView = (TextView) rootView.findViewById(ResIds.find_friends_empty_title);
        actionView = (TextView) rootView.findViewById(ResIds.find_friends_empty_action);

        boolean isServiceUsername = !CollectionUtils.isNullOrEmpty(serviceId);
        if (listType == FlapClient.FollowListEndpoint.SUGGESTED_FOLLOWERS) {
            boolean isExternalService = isServiceUsername && !"flipboard".equals(serviceId);
            boolean isServiceLoggedIn = FlipboardManager.getInstance().getUser().isLoggedInToService(serviceId);
            // With an external service that is not logged in, clearing hasMore makes the initial
            // loadMore a no-op, and the empty view then shows the connect prompt.
            if (isExternalService && !isServiceLoggedIn) {
                hasMore = false;
            }
        }

        if (isServiceUsername) {
            // serviceId may also carry the contact endpoint's enum name, which maps to the
            // contacts usage source.
            if (serviceId.equals(FlapClient.FollowListEndpoint.SUGGESTED_FOLLOWERS_FROM_EMAIL.name())) {
                usageSource = "find_friends_contacts";
            } else {
                switch (serviceId) {
                    case "flipboard":
                        usageSource = "find_friends_flipboard";
                        break;
                    case "twitter":
                        usageSource = "find_friends_twitter";
                        break;
                    case "weibo":
                        usageSource = "find_friends_weibo";
                        break;
                    default:
                        usageSource = "find_friends";
                        break;
                }
            }
        }

        adapter = new FriendsAdapter(this, usageSource);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                // Position items.size() is one past the last item index, so with 20 items this
                // fires when position 20 is completely visible.
                if (lastVisibleItem == items.size()) {
                    loadMore();
                }
            }
        });

        UserSession2.eventBus.events()
                .compose(AutoDisposer.bindTo(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<UserAction>() {
                    @Override
                    public void accept(UserAction userAction) {
                        // A follow change on a section updates the matching links in place. The
                        // adapter is not notified here.
                        if (userAction instanceof SectionUserSession) {
                            Section section = ((SectionUserSession) userAction).getSection();
                            for (int i = 0; i < items.size(); i++) {
                                FeedSectionLink link = items.get(i);
                                if (link.remoteid.equals(section.getRemoteId())) {
                                    link.isFollowingAuthor = section.isFollowing();
                                }
                            }
                        } else if (userAction instanceof ServiceAction) {
                            // update authentication on services
                            if (serviceId != null && serviceId.equals(((ServiceAction) userAction).getAccount().getService())) {
                                // After an account action on this fragment's service, paging is
                                // re-enabled and a fetch starts from the current pageKey.
                                hasMore = true;
                                loadMore();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                })
                .subscribe();

        // Initial fetch; it does nothing if hasMore was cleared above.
        loadMore();

        updateViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The contacts cursor exists only in contact mode after at least one batch has been read.
        if (contactCursor != null) {
            contactCursor.close();
        }
    }
}
