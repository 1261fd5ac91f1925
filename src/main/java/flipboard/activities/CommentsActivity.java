/*
 * Shows the comments for one feed item and lets the user post a new comment or a reply.
 * createIntent caches the item for its section and packs the section and item ids into the Intent.
 * onCreate looks both up again, finishes at once if either is missing, picks the ConfigService
 * that posting goes through, and binds a CommentsView, placed inside a bottom sheet on phones.
 * sendComment either sends the user to a login flow or posts through the flap service on an io
 * thread, then handles success, relogin, toxicity and email-confirmation responses on the main
 * thread. Unsent text survives recreation through the static CommentsView comment cache, written
 * in onSaveInstanceState and read back in onResume.
 */
package flipboard.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.flipboard.bottomsheet.BaseViewTransformer;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import comments.CommentComposer;
import comments.ComposeMode;
import community.CommunityPrompts;

import ads.CommentsLauncher;
import ads.IntentFactory;
import ads.MentionBuilder;
import ads.SignInHelper;

import login.LoginResult;

import rx.AutoDisposer;
import rx.NoOpObserver;

import app.util.CollectionUtils;
import app.util.DisplayUtils;

import app.usage.AdTracker;

import flipboard.gui.CommentsView;
import flipboard.gui.FLMentionEditText;
import flipboard.model.AdMetricValues;
import flipboard.model.Commentary;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.model.ItemFromServer;
import flipboard.model.UserService;
import flipboard.service.Account;
import flipboard.service.AdManager;
import flipboard.service.ConfigAccess;
import flipboard.service.DialogHelper;
import flipboard.service.FeedItemCache;
import flipboard.service.FeedItemValidator;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceDialogs;
import flipboard.service.UserSession2;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialActions;

import java.util.List;
import java.util.Map;

import resources.Dimens2;
import resources.Layouts;
import resources.ResIds;
import resources.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.jakewharton.rxbinding4.widget.RxTextView;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class CommentsActivity extends BaseActivity {
    private static final String EXTRA_ITEM_ID = "item_id_string";
    private static final String SECTION_ID = "sid";

    /**
     * Optional usage filter read from the flipboard_filter extra in onCreate; when it is null,
     * usage events are sent without a filter field.
     */
    private UsageEvent.Filter eventFilter = null;
    /**
     * Holds the compose mode, the commentary being replied to and the server item; sendComment
     * reads all three to pick the reply target, and the server item is also stored in the draft
     * cache.
     */
    private CommentComposer composer;
    CommentsView commentsView;
    FLMentionEditText commentInput;
    FloatingActionButton sendButton;
    View inputBar;

    /**
     * Read once when the activity object is constructed, so a change to the user's commenting
     * permission while this screen is open is not seen; when true, the input is disabled and the
     * input bar and send button are hidden.
     */
    private final boolean inputDisabled = FlipboardManager.getInstance2().getUser().isCommentingDisabled();
    int sheetPeekSize;
    /**
     * The item resolved from the section in onCreate; primaryItem below is its getPrimaryItem and
     * supplies the service, the reply permission, the mention text and the fallback posting
     * target.
     */
    FeedItem feedItem;
    Section section;
    FeedItem primaryItem;
    /**
     * Service used for posting. onCreate chooses it from the primary item's service or
     * "flipboard", and a successful service login in sendComment replaces it with the service that
     * login returns.
     */
    ConfigService configService;

    /**
     * Hides the keyboard and empties the input. When the service enables default share text, it
     * then prefills a mention of the primary item and puts the cursor after it, so typing
     * continues after the mention. Called from onCreate when replying is allowed, and right after
     * each post is sent.
     */
    private void resetComposer() {
        DisplayUtils.hideKeyboard(this);
        commentInput.reset();
        // getText can return null, so the Editable is cleared only when present, after the mention
        // state is reset.
        Editable et = commentInput.getText();
        if (et != null) {
            et.clear();
        }

        if (configService.defaultShareTextEnabled) {
            String mention = MentionBuilder.buildMentionText(primaryItem);
            commentInput.setText(mention);
            commentInput.setSelection(mention.length());
        }
    }

    /**
     * Creates an Intent for the CommentsActivity
     *
     * @param context     The current context
     * @param section     The section where the comments are being produced
     * @param item        The feed item that is being commented
     * @param referrer    Field for originating source of event
     * @param showKeyboard Whether the keyboard needs to be shown or not
     * @param filter      The filter that may be applied
     */
    static public Intent createIntent(Context context, Section section, FeedItem item,
                                      String referrer, boolean showKeyboard, UsageEvent.Filter filter) {
        FeedItemCache.putForSection(section, item); // Cache the item for later use in Comments Activity
        // The Intent carries only ids, not the item; onCreate resolves the section and item from
        // them and finishes the activity when either cannot be found.
        Intent intent = new Intent(context, CommentsActivity.class);
        // Stored under "sid" as the remote id; onCreate looks it up with findSectionByRemoteId and
        // creates a placeholder section if none exists.
        intent.putExtra(SECTION_ID, section.getRemoteId());
        intent.putExtra(EXTRA_ITEM_ID, item.getIdString());
        intent.putExtra("flipboard_nav_from", referrer);
        // Stored as a serializable extra; onCreate reads it back with getSerializableExtra and
        // casts it to UsageEvent.Filter.
        intent.putExtra("flipboard_filter", filter);
        intent.putExtra("show_keyboard", showKeyboard);
        return intent;
    }

    @Override
    protected void applyOrientation() {
        // On phones the base class orientation rule applies; on any other device the user's
        // orientation preference is followed.
        if (FlipboardManager.getInstance2().isPhone()) {
            super.applyOrientation();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Posts the comment, or asks the user to log in first.
     *
     * @param forceRetry passed on to the server call; true when posting again
     */
    public void sendComment(final boolean forceRetry) {
        // The lookup is keyed by the chosen service id; null means the user has no login for that
        // service, and nothing is posted on this call.
        Account account = appManager.getUser().getAccount(configService.id);
        if (account == null) {
            //no valid login found
            if ("flipboard".equals(configService.id) && SignInHelper.hasPendingAccountDetails()) {
                AccountLoginActivity.startLogin(this, "social_card_view", new LoginOrigin(null), false, false, false, false, true, false, 2421, new Function1<LoginResult, Unit>() {
                    @Override
                    public Unit invoke(LoginResult loginResult) {
                        if (loginResult.isSuccessful()) {
                            sendComment(false);
                        }
                        return Unit.INSTANCE;
                    }
                });
            } else {
                // Otherwise only the service login is shown; a successful login replaces
                // configService, but the comment is not posted, and the user has to send again.
                SocialActions.showServiceLogin(this, configService, new SocialActions.LoginObserver() {
                    @Override
                    public void onLoginResult(boolean isLoggedIn, ConfigService configService) {
                        if (isLoggedIn) {
                            CommentsActivity.this.configService = configService;
                        }
                    }
                });
            }
        } else {
            // Mentions and stripped text are captured before the request so that the callbacks
            // still have them after resetComposer clears the input.
            final List mentions = commentInput.getMentions();
            final String comment = commentInput.getStrippedText();
            // Posts against the composer's server item if one is set, otherwise the primary item;
            // that item's social activity id identifies the thread being commented on.
            ItemFromServer serverItem = composer.getServer();
            if (serverItem == null) {
                serverItem = primaryItem;
            }
            Commentary replyComment = composer.getCommentary();

            String socialActivityId = null;
            // In reply mode, the reply is attached to the target's parent when the target is
            // itself a reply, or else to the target. Example: replying to c2, whose
            // parentCommentId is c1, sends c1; replying to a top-level c1 also sends c1.
            if (composer.getMode() == ComposeMode.REPLY_TO_COMMENT && replyComment != null) {
                socialActivityId = replyComment.parentCommentId;
                if (socialActivityId == null) {
                    socialActivityId = replyComment.id;
                }
            }

            // The request runs on the io scheduler and results arrive on the main thread, because
            // every handler below touches views. forceRetry is true only when the user chose to
            // post anyway after a toxicity warning.
            FlipboardManager.getInstance2().getFlapClient().getService().replyToComment(serverItem.getSocialActivityId(), String.valueOf(comment), mentions, socialActivityId, forceRetry)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NoOpObserver<FlapObjectResult<Map<String,Object>>>() {
                // Negative button of the in-app toxicity dialog: sends the comment again with
                // forceRetry true.
                private void onPostAnywayClicked(DialogInterface dialog, int which) {
                    sendComment(true);
                }

                // Positive button: marks accept as the target on the exit event, puts the cursor
                // at the end of the restored text and reopens the keyboard for editing.
                private void onEditClicked(final UsageEvent createSeenUsageEvent, final String comment, DialogInterface dialog, int which) {
                    createSeenUsageEvent.set(UsageEvent.CommonEventData.target_id, UsageEvent.CommonEventData.accept);
                    commentInput.setSelection(comment.length());
                    DisplayUtils.showKeyboard(CommentsActivity.this, commentInput, 0);
                }

                // The exit event is submitted only on dismiss, so it carries the accept target
                // only if Edit was tapped before the dialog closed.
                private static void onWarningDismissed(UsageEvent createSeenUsageEvent, DialogInterface dialog) {
                    createSeenUsageEvent.submit();
                }

                // Callback of the CommentsLauncher warning: code -1 returns to editing with the
                // keyboard shown, -2 sends again with forceRetry, and null or any other code does
                // nothing.
                private Unit onWarningResult(String comment, String message, Integer code) {
                    if (code != null) {
                        if (code.intValue() == -1) {
                            commentInput.setSelection(comment.length());
                            DisplayUtils.showKeyboard(CommentsActivity.this, commentInput, 0);
                        } else if (code.intValue() == -2) {
                            sendComment(true);
                        }
                    }

                    return Unit.INSTANCE;
                }

                @Override
                public void onResult(FlapObjectResult<Map<String,Object>> result) {
                    // On success, an item comment usage event is sent with the mention count as
                    // tap_count. It also carries the section's remote id when the item is a
                    // section, and the filter if one was given. An ad comment metric is logged
                    // when the item has ad metric values, and then the comment list reloads.
                    if (result.success) {
                        UsageEvent usageCommentEvent = AdTracker.createItemEvent
                                (UsageEvent.EventCategory.item, UsageEvent.EventAction.comment, section, primaryItem, primaryItem.getService(), -1);
                        if (feedItem.isSection() && feedItem.getSection() != null) {
                            usageCommentEvent.set(UsageEvent.CommonEventData.method, feedItem.getSection().remoteid);
                        }
                        usageCommentEvent.set(UsageEvent.CommonEventData.tap_count, mentions.size());
                        if (eventFilter != null) {
                            usageCommentEvent.set(UsageEvent.CommonEventData.filter, eventFilter);
                        }
                        usageCommentEvent.submit(true);
                        AdMetricValues adMetricValues = feedItem.getAdMetricValues();
                        if (adMetricValues != null) {
                            AdManager.logAdMetricSimple(adMetricValues.getComment(), feedItem.getFlintAd(), true, false);
                        }

                        commentsView.reloadComments(true, getIntent().getStringExtra("from_user"));
                    } else {
                        // A failure that carries a result map is checked only for a relogin
                        // action, which opens the service login screen; the error codes below are
                        // examined only when the result is null.
                        if (result.result != null) {
                            @SuppressWarnings("unchecked")
                            Object action = ((Map<String,Object>) result.result).get("action");
                            if ("relogin".equals(action)) {
                                Intent relogin = new Intent(CommentsActivity.this, ServiceLoginActivity.class);
                                relogin.putExtra("service", configService.getService());
                                relogin.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin");
                                CommentsActivity.this.startActivity(relogin);
                            }
                        } else if (result.errorcode == 1108) {
                            commentInput.setText(comment);
                            if (ConfigAccess.getConfig().getDisableUserCommsApi()) {
                                final UsageEvent createSeenUsageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.user_comm);
                                createSeenUsageEvent.set(UsageEvent.CommonEventData.item_type, UsageEvent.ItemType.toxic_warning_dialog);
                                createSeenUsageEvent.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.dialog);
                                commentInput.setText(comment);
                                final AlertDialog dialog = new MaterialAlertDialogBuilder(CommentsActivity.this)
                                        .setTitle(StringRes.toxicCommentTitle)
                                        .setMessage(Html.fromHtml(CommentsActivity.this.getString(StringRes.toxicCommentMessage, ConfigAccess.getConfig().getCommunityGuidelinesURLString())))
                                        .setNegativeButton(StringRes.postAnyway, (dialog1, pos) -> onPostAnywayClicked(dialog1, pos))
                                        .setPositiveButton(StringRes.edit, (dialog1, which) -> onEditClicked(createSeenUsageEvent, comment, dialog1, which))
                                        .setOnDismissListener(dialog1 -> onWarningDismissed(createSeenUsageEvent, dialog1)).create();
                                // The message view is looked up only after show, because the
                                // dialog's views exist only once it is shown; link movement makes
                                // the guidelines link in the HTML message tappable.
                                dialog.show();
                                View textView = dialog.findViewById(android.R.id.message);
                                if (textView instanceof TextView) {
                                    ((TextView) textView).setMovementMethod(LinkMovementMethod.getInstance());
                                }
                                // An enter event is sent as the dialog appears, paired with the
                                // exit event that is sent on dismiss.
                                final UsageEvent enterEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.user_comm);
                                enterEvent.set(UsageEvent.CommonEventData.item_type, UsageEvent.ItemType.toxic_warning_dialog);
                                enterEvent.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.dialog);
                                enterEvent.submit();
                            } else {
                                CommentsLauncher.Companion.showToxicCommentWarning(CommentsActivity.this, (message, code) -> onWarningResult(comment, message, code));
                            }
                        } else if (result.errorcode == 1109) {
                            // ask the user to confirm the email address
                            UserService userService = account.getUserService();
                            // Uses the email of the posting service's account; focus is then
                            // cleared and the keyboard hidden.
                            ServiceDialogs.INSTANCE.showConfirmEmailDialog(CommentsActivity.this, section.getRemoteId(), section.getTitle(), userService.getEmail(), "comment", "social_card");
                            commentInput.clearFocus();
                            DisplayUtils.hideKeyboard(CommentsActivity.this);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    String title;
                    String message;
                    // Transport errors show a dialog whose title depends on whether the device is
                    // online at that moment; the message is the same in both cases.
                    if (FlipboardManager.getInstance2().getNetworkManager().isOnline()) {
                        title = getString(StringRes.commentPostFailedTitle);
                        message = getString(StringRes.tryAgainLater);
                    } else {
                        title = getString(StringRes.commentPostOfflineTitle);
                        message = getString(StringRes.tryAgainLater);
                    }

                    DialogHelper.showErrorDialog(CommentsActivity.this, message, title, false);
                }
            });
            // The input is cleared right after subscribing, before the server answers; only error
            // 1108 puts the text back.
            resetComposer();
        }
    }

    @Override
    public String getScreenName() {
        return "social_card";
    }

    @Override
    public void finish() {
        super.finish();
        // On phones the exit transition is replaced with no animation.
        if (FlipboardManager.getInstance2().isPhone()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 26 and above the keyboard starts hidden and the window resizes for it; the
        // show_keyboard handling at the end of onCreate may later switch the state to visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setHeaderEnabled(false);
        setContentView(Layouts.commentsActivity);
        ViewStub stub = findViewById(ResIds.commentsStub);
        // Phones get a bottom-sheet container, into which the comments view is inflated further
        // down; other devices inflate the comments view directly in place of the stub.
        stub.setLayoutResource(FlipboardManager.getInstance2().isPhone() ? Layouts.commentsSheetContainer : Layouts.commentsView);
        stub.inflate();

        if (FlipboardManager.getInstance2().isTv()) {
            // On TV, touches outside the window do not close it.
            setFinishOnTouchOutside(false);
        }

        inputBar = findViewById(ResIds.commentsInputBar);
        commentInput = findViewById(ResIds.commentsInput);
        // Created before the input is set up, which hands the composer on.
        composer = new CommentComposer(commentInput);
        // When commenting is disabled, the input cannot be edited; the bar and send button are
        // also hidden further down.
        commentInput.setEnabled(!inputDisabled);
        sendButton = findViewById(ResIds.commentsSendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComment(false);
            }
        });

        sheetPeekSize = getResources().getDimensionPixelSize(Dimens2.commentsSheetPeekSize);

        setUpWindow(false, false);

        final Intent intent = getIntent();
        String sectionId = intent.getStringExtra(SECTION_ID);
        // A missing sid extra leaves section null, which leads to finish below.
        if (sectionId != null) {
            section = appManager.getUser().findSectionByRemoteId(sectionId);
            if (section == null) {
                // Add dummy section.
                section = new Section(sectionId, null, null, "flipboard", null, false);
                // The placeholder uses the flipboard service and is registered with the user
                // through addExtraSection before the item lookup below.
                FlipboardManager.getInstance2().getUser().addExtraSection(section);
            }
        }

        String fromUserName = intent.getStringExtra("from_user");
        if (!TextUtils.isEmpty(fromUserName)) {
            // replyToUserHint is formatted with the from_user name as its single argument.
            commentInput.setHint(String.format(getString(StringRes.replyToUserHint), fromUserName));
        }

        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            /**
             * Sends the comment when the done action is pressed
             *
             * @param v the current TextView
             *          returns true if the text is sent or false if not sent
             */
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE sends; for any other action, returning false leaves the
                // action to default handling.
                boolean sent = actionId == EditorInfo.IME_ACTION_DONE;
                if (sent) {
                    sendComment(false);
                }
                return sent;
            }
        });

        String itemId = intent.getStringExtra(EXTRA_ITEM_ID);
        if (itemId != null && section != null) {
            feedItem = section.findItemById(itemId);
            // The looked-up item is passed through resolveActivity, and the result is the item the
            // rest of the screen uses.
            feedItem = FeedItemValidator.resolveActivity(feedItem);
        }
        // Without both a section and an item there is nothing to show, so the activity finishes
        // and skips all remaining setup.
        if (feedItem == null || section == null) {
            finish();
            return;
        }

        primaryItem = feedItem.getPrimaryItem();

        // Decision point for choosing service for composer
        if (feedItem.hasSocialContext() || feedItem.isGoogleReaderItem()) {
            // Items with social context and Google Reader items post through the primary item's
            // own service; all others post through flipboard.
            configService = FlipboardManager.getInstance2().getConfigServiceById(primaryItem.getService());
        } else {
            configService = FlipboardManager.getInstance2().getConfigServiceById("flipboard");
        }

        // Input is hidden when the primary item disallows replies or commenting is disabled;
        // otherwise the composer is reset, which may prefill a mention.
        if (!primaryItem.getCanReply() || inputDisabled) {
            inputBar.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        } else {
            inputBar.setVisibility(View.VISIBLE);
            resetComposer();
        }

        // Mention lookup is scoped to the primary item's service and works through the same
        // composer that the CommentsView is bound to.
        commentInput.setupMentions(this, primaryItem.getService(), composer);
        boolean canShowRecentCommentsPreview = intent.getBooleanExtra("show_preview", false);

        // phones use a bottom sheet
        final BottomSheetLayout sheet = FlipboardManager.getInstance2().isPhone() ? findViewById(ResIds.commentsBottomSheet) : null;
        // On phones the comments view is inflated against the sheet without being attached, and
        // showWithSheetView attaches it later; on other devices it already exists from the stub.
        final View cardView = FlipboardManager.getInstance2().isPhone() ?
                getLayoutInflater().inflate(Layouts.commentsView, sheet, false) : findViewById(ResIds.commentsView);

        commentsView = (CommentsView)cardView;
        commentsView.bind(section, feedItem, fromUserName, composer, canShowRecentCommentsPreview);
        commentsView.setPreviewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentFactory.openItem(CommentsActivity.this, feedItem, "social_card");
            }
        });

        if (sheet != null) {
            // The sheet peeks at two thirds of the screen height; for example, a 1920 px screen
            // gives 1920 * 2 / 3 = 1280 px.
            sheet.setPeekSheetTranslation(DisplayUtils.getScreenHeight() * 2 / 3);
            sheet.setShouldDimContentView(true);

            // The send button starts fully transparent and fades in with the sheet through the
            // transformer below.
            sendButton.setAlpha(0f);

            // Posted to the sheet's message queue, so the sheet is shown after the current pass
            // rather than directly inside onCreate.
            sheet.post(new Runnable() {
                @Override
                public void run() {
                    sheet.showWithSheetView(cardView, new BaseViewTransformer() {
                        @Override
                        public void transformView(float peekOffset, float minOffset, float maxOffset, BottomSheetLayout bottomSheet, View sheet) {
                            // Skipped when the input bar is hidden, so neither its translation nor
                            // the button alpha changes.
                            if (inputBar.getVisibility() == View.GONE) {
                                return;
                            }

                            // t is how far the sheet has been pulled up, clamped to 0..1. The bar
                            // slides up from one bar-height below, and the button fades in.
                            // Example: offset 300 of max 600 gives t 0.5, so a 100 px bar sits 50
                            // px down and the button has alpha 0.5.
                            float t = CollectionUtils.clamp(peekOffset / maxOffset, 0f, 1f);
                            inputBar.setTranslationY(inputBar.getHeight() - inputBar.getHeight() * t);
                            sendButton.setAlpha(t);
                        }
                    });
                }
            });

            sheet.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
                @Override
                public void onSheetStateChanged(BottomSheetLayout.State state) {
                    // Dismissing the sheet closes the activity; the listener removes itself, so it
                    // acts only once.
                    if (state == BottomSheetLayout.State.HIDDEN) {
                        finish();
                        sheet.removeOnSheetStateChangeListener(this);
                    }
                }
            });
        }

        String referringSource = getIntent().getStringExtra("flipboard_nav_from");
        // Null when createIntent was given a null filter or when the extra is absent.
        eventFilter = (UsageEvent.Filter) getIntent().getSerializableExtra("flipboard_filter");

        // A social_card_view event is recorded on each onCreate that gets past the item check,
        // with the referrer as nav_from.
        UsageEvent createSeenUsageEvent = AdTracker.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.social_card_view, section,
                primaryItem, null, -1);
        createSeenUsageEvent.set(UsageEvent.CommonEventData.nav_from, referringSource);
        if (eventFilter != null) {
            createSeenUsageEvent.set(UsageEvent.CommonEventData.filter, eventFilter);
        }
        createSeenUsageEvent.submit(true);

        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus, a private profile gets a make-public prompt, and a community section
                // the user has not joined gets a join prompt; in either case focus and the
                // keyboard are dropped, so the input stays unfocused.
                if (hasFocus) {
                    UserSession2 user = FlipboardManager.getInstance2().getUser();
                    Account account = user.getAccount("flipboard");
                    if (account != null) {
                        account.getUserService();
                    }

                    if (user.privateProfile) {
                        ServiceDialogs.INSTANCE.showMakeProfilePublicDialog(CommentsActivity.this, "comment");
                        commentInput.clearFocus();
                        DisplayUtils.hideKeyboard(CommentsActivity.this);
                    } else if (section.isCommunity() && !section.getCommunity().isMember()) {
                        CommunityPrompts.INSTANCE.showJoinPrompt(CommentsActivity.this, section, "social_card");
                        commentInput.clearFocus();
                        DisplayUtils.hideKeyboard(CommentsActivity.this);
                    }
                }
            }
        });

        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        // Text changes are reduced to an empty or non-empty flag and deduplicated, so the button
        // animates only when that flag flips, not on every keystroke. textChanges also emits the
        // current text on subscribe, which sets the initial state, and AutoDisposer ties the
        // subscription to this activity.
        RxTextView.textChanges(commentInput)
                .map(new Function<CharSequence, Boolean>() {
                    @Override
                    public Boolean apply(CharSequence charSequence) {
                        return TextUtils.isEmpty(charSequence);
                    }
                })
                .distinctUntilChanged()
                .compose(
                        AutoDisposer.bindTo(this))
                .subscribe(
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean isTextEmpty) {
                                // Empty text shrinks the button to zero over 100 ms, then hides it
                                // and restores scale 1.
                                if (isTextEmpty) {
                                    ViewCompat.animate(sendButton)
                                            .scaleX(0f).scaleY(0f).setDuration(100).setInterpolator(interpolator)
                                            .setListener(new ViewPropertyAnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(final View view) {
                                                    sendButton.setVisibility(View.INVISIBLE);
                                                    sendButton.setScaleX(1f);
                                                    sendButton.setScaleY(1f);
                                                }
                                            }).start();
                                } else {
                                    // Any running shrink is cancelled before the button is reset
                                    // to scale 0 and made visible, so its hide step cannot undo
                                    // the new state; the grow animation's listener is cleared so
                                    // it does not hide the button when it ends.
                                    ViewCompat.animate(sendButton).cancel();
                                    sendButton.setScaleX(0f);
                                    sendButton.setScaleY(0f);
                                    sendButton.setVisibility(View.VISIBLE);

                                    ViewCompat.animate(sendButton).scaleX(1f).scaleY(1f).setDuration(100).setInterpolator(interpolator)
                                            .setListener(null).start();
                                }
                            }
                        });

        // The keyboard request is ignored when commenting is disabled; otherwise the input takes
        // focus, which also runs the focus checks above, and the keyboard is shown.
        if (intent.getBooleanExtra("show_keyboard", false) && !inputDisabled) {
            commentInput.requestFocus();
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores an unsent draft, together with the composer's server item, only when the cached
        // draft belongs to this same item.
        CommentsView.CommentCache cache = CommentsView.getCommentCache();
        if (cache != null && cache.getItem().equals(feedItem)) {
            commentInput.setText(cache.getText());
            composer.setServer(cache.getServer());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A non-blank draft replaces the static cache together with its item and server item; a
        // blank one clears the cache, dropping any earlier draft for any item.
        String commentField = commentInput.getStrippedText();
        CommentsView.CommentCache cache = CommentsView.getCommentCache();
        if (!StringsKt.isBlank(commentField)) {
            cache = new CommentsView.CommentCache(feedItem, commentField, composer.getServer());
            CommentsView.setCommentCache(cache);
        } else {
            CommentsView.setCommentCache(null);
        }
    }
}
