/*
 * Builds a bottom-sheet view where the user picks a magazine and posts the current feed item to
 * it, with an optional comment that can hold mentions. A pick arrives either from the
 * SectionActions list or as a MagazineAction on the user event bus, and both routes call
 * addToMagazine. If the item is an image whose source is not a network URL, addToMagazine first
 * gets storage permission, reserves a URL through PermissionGate and ResultMapper, uploads the
 * file, stores the returned URL and calls itself again. Otherwise a magazine flagged
 * isDummyMagazine is created on the server before the post, an existing one is posted to directly,
 * and the dismiss listener runs.
 */
package flipboard.gui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;

import flipboard.activities.BaseActivity;
import flipboard.gui.board.FlipUsageEvents;
import flipboard.model.Ad;
import flipboard.model.AdMetricValues;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.model.Magazine;
import flipboard.model.MentionLink;
import flipboard.service.AdManager;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.MagazineAction;
import flipboard.service.Section;
import flipboard.service.SectionFeedUpdater;
import flipboard.service.UserAction;
import flipboard.service.UserSession2;
import flipboard.toolbox.usage.UsageEvent;

import json.ItemDebugger;

import io.reactivex.rxjava3.schedulers.Schedulers;

import res.Layouts;
import res.ResIds;
import res.StringRes;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import rx.AutoDisposer;
import rx.NoOpObserver;

import ads.SocialUtils;
import ads.StringPair;

import kotlin.Unit;

import app.util.CollectionUtils;

import io.reactivex.rxjava3.functions.Function;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import io.reactivex.rxjava3.core.Observable;
import kotlin.jvm.functions.Function1;

public class AddToMagazineSheet {
    /**
     * Package-private because ResultMapper reads it through the gate's sheet to compute the
     * downscaled image path.
     */
    final BaseActivity activity;
    private final View view;
    private final Section section;
    private final FeedItem item;
    private final String sourceText;
    private final UsageEvent.Filter usageFilter;
    private FLMentionEditText mentionEditText;
    /**
     * Starts as the item's own source URL, not the constructor's originalSourceUrl, and is
     * replaced by the uploaded URL once an image upload succeeds.
     */
    private String sourceUrl;
    private DismissListener dismissListener;
    private Listener listener;
    private boolean isPublic;
    /**
     * True while the source still has to be uploaded; addToMagazine clears it after a successful
     * upload so that its recursive call posts instead of uploading again.
     */
    private boolean needsUrlResolve;

    public AddToMagazineSheet(BaseActivity activity, Section section, FeedItem item, String sourceUrl, String sourceText, DismissListener dismissListener, boolean isPublic) {
        this(activity, section, item, sourceUrl, sourceText, dismissListener, isPublic, null);
    }

    public AddToMagazineSheet(BaseActivity activity, Section section, FeedItem item, String originalSourceUrl, String sourceText, DismissListener dismissListener, boolean isPublic, UsageEvent.Filter usageFilter) {
        // Inflated with the activity's bottom sheet as parent only for layout params and not
        // attached; the caller shows it through getView.
        view = LayoutInflater.from(activity).inflate(Layouts.add_to_magazine_sheet, activity.bottomSheet, false);
        final LinearLayout magazines = view.findViewById(ResIds.magazine_list_container);
        mentionEditText = view.findViewById(ResIds.mention_edit_text);
        this.activity = activity;
        this.section = section;
        this.item = item;
        this.sourceText = sourceText;
        this.isPublic = isPublic;
        this.usageFilter = usageFilter;

        mentionEditText.setupMentions(activity, "flipboard", null);
        // The text box is prefilled with originalSourceUrl, which is only the starting comment
        // text; the URL that is posted comes from the item.
        mentionEditText.setText(originalSourceUrl);

        this.dismissListener = dismissListener;
        this.sourceUrl = item.getSourceURL();
        // For example, an image item whose source is a local file path is not a network URL, so it
        // needs an upload; a non-image item never does, whatever its URL.
        this.needsUrlResolve = item.isImage() && !URLUtil.isNetworkUrl(sourceUrl);
        // With no section the post and the SectionActions list both get a null section id.
        String remoteId = section != null ? section.getSectionId() : null;
        SectionActions actions = new SectionActions(activity, remoteId, new Function1<Magazine, Unit>() {
            @Override
            public Unit invoke(Magazine magazine) {
                addToMagazine(magazine);
                return null;
            }
        });
        magazines.addView(actions.getView());

        mentionEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional and set after construction through setListener, so
                // clicks before that are ignored.
                if (listener != null) {
                    listener.onInputActivated();
                }
            }
        });
        mentionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus reports activation; losing focus does nothing.
                if (listener != null && hasFocus) {
                    listener.onInputActivated();
                }
            }
        });

        // The subscription is tied to the view's lifetime by AutoDisposer and delivered on the
        // main thread, because addToMagazine reads and changes UI state.
        UserSession2.eventBus.events().compose(AutoDisposer.bindTo(view)).observeOn(AndroidSchedulers.mainThread()).subscribe(new NoOpObserver<UserAction>() {
            @Override
            public void onValue(UserAction userAction) {
                super.onValue(userAction);
                if (userAction instanceof MagazineAction) {
                    String remoteid = ((MagazineAction) userAction).getMagazineRemoteId();
                    // The magazine is looked up by remote id among all of the user's magazines and
                    // only the first match is used; with no match the action is ignored.
                    for (Magazine magazine : FlipboardManager.getInstance2().getUser().getAllMagazines()) {
                        if (magazine.remoteid.equals(remoteid)) {
                            addToMagazine(magazine);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the post on the io scheduler. On success the side effects run inside map, still off
     * the main thread. A failed result is thrown so that it reaches onError, which shows a toast.
     */
    private static void submitMagazineAdd(final String text, final Magazine magazine, String sourceUrl, String sectionId, List<MentionLink> mentions, final UsageEvent event, final FeedItem item) {
        FlipboardManager.getInstance2().getFlapClient().getService().composePost(text, magazine.service, sourceUrl, sectionId, Collections.singletonList(magazine.magazineTarget), mentions)
                .subscribeOn(Schedulers.io()).map(new Function<FlapObjectResult<String>, FlapObjectResult<String>>() {
            @Override
            public FlapObjectResult<String> apply(FlapObjectResult<String> stringFlapObjectResult) {
                // On success the target magazine's section is refreshed if the user has it, the
                // local flip count goes up and the usage event, if any, is submitted.
                if (stringFlapObjectResult.success) {
                    Section magazineSection = FlipboardManager.getInstance2().getUser().findSectionByRemoteId(magazine.remoteid);
                    if (magazineSection != null) {
                        SectionFeedUpdater.refreshSection(magazineSection, false, false);
                    }
                    FlipboardManager.getInstance2().getUser().updateLocalFlipCount(true);
                    if (event != null) {
                        event.submit(true);
                    }
                } else {
                    // Throwing here turns a server-side failure into the onError path below.
                    throw new RuntimeException("Flap returned false");
                }
                return stringFlapObjectResult;
            }
        })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new NoOpObserver<FlapObjectResult<String>>() {
            @Override
            public void onValue(FlapObjectResult<String> result) {
                // Runs on the main thread after success and logs the flip metric only when the
                // item carries a Flint ad with metric values.
                Ad ad = item.getFlintAd();
                if (ad != null) {
                    AdMetricValues metricValues = ad.getMetricValues();
                    if (metricValues != null) {
                        AdManager.logAdMetricSimple(metricValues.getFlip(), ad, true, false);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                final FlipboardManager flipboardManager = FlipboardManager.getInstance2();
                Context context = flipboardManager.getContext();
                final MessageToast messageToast = new MessageToast(context);
                boolean isConnected = flipboardManager.getNetworkManager().isConnected();
                // The message depends on connectivity: offline when not connected, generic
                // otherwise.
                String message = !isConnected ? context.getString(StringRes.error_offline) : context.getString(StringRes.error_generic);
                messageToast.showInfo(message);
            }
        });
    }

    /**
     * Creates the magazine from the dummy's title, visibility and link. On success the "magazine"
     * map is converted into a Magazine by round-tripping it through JSON, a usage event is sent,
     * the magazine is added to the user and the post is made. A missing map or a failed parse ends
     * quietly with no post and no message.
     */
    private void createMagazine(final Magazine dummy) {
        final FlipboardManager fm = FlipboardManager.getInstance2();
        final FlapClient.ResponseCallback<Map<String, Object>> callback = new FlapClient.ResponseCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Map<String, Object> magazineResult = CollectionUtils.getMap(result, "magazine");
                if (magazineResult != null) {
                    final Magazine magazine = ItemDebugger.fromJson(ItemDebugger.toJson(magazineResult), Magazine.class);
                    if (magazine != null) {
                        SocialUtils.sendMagazineUsageEvent(magazine, sourceText);
                        fm.getUser().addMagazine(magazine);
                        // The post and the error message are both deferred through runWhenReady
                        // instead of being run straight from the callback.
                        FlipboardManager.getInstance2().runWhenReady(new Runnable() {
                            @Override
                            public void run() {
                                postToMagazine(magazine, isPublic);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String s) {
                fm.runWhenReady(new Runnable() {
                    @Override
                    public void run() {
                        String error = !FlipboardManager.getInstance2().getNetworkManager().isConnected() ? activity.getString(StringRes.error_offline) : activity.getString(StringRes.error_generic);
                        activity.getMessageHelper().showInfo(error);
                    }
                });
            }
        };

        // The link is optional and is sent as null when the dummy has none.
        String link = dummy.link != null ? dummy.link.toString() : null;
        fm.getFlap().createMagazine(fm.getUser(), dummy.title, null, dummy.magazineVisibility, null, link, callback);
    }

    /**
     * Chains the permission request, then PermissionGate, which reserves a URL or throws
     * SecurityException if permission was refused, and then the upload of the reserved URL and
     * downscaled file pair.
     */
    private Observable<FlapObjectResult<String>> uploadImage(final String imageUrl) {
        return activity.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .flatMap(new PermissionGate(this, imageUrl))
                .flatMap(new Function<StringPair, Observable<FlapObjectResult<String>>>() {
                    @Override
                    public Observable<FlapObjectResult<String>> apply(StringPair input) {
                        return FlipboardManager.getInstance2().getFlapClient().uploadImageFile(input);
                    }
                });
    }

    /**
     * Reads the mentions and the stripped comment text. The usage event records whether the
     * comment is non-empty and how many mentions it has.
     */
    void postToMagazine(Magazine magazine, boolean isPublic) {
        final List<MentionLink> mentionLinks = mentionEditText.getMentions();
        final String editText = mentionEditText.getStrippedText();

        String remoteId = section == null ? null : section.getSectionId();
        UsageEvent event = FlipUsageEvents.Companion.createAddToMagazineEvent(magazine, isPublic, section, item, sourceText, usageFilter, editText.length() > 0, mentionLinks.size());
        submitMagazineAdd(editText, magazine, sourceUrl, remoteId, mentionLinks, event, item);

        // The confirmation toast is shown as soon as the request is sent, without waiting for the
        // server; an error toast can still follow if the post fails.
        String message = String.format(activity.getString(StringRes.added_to_magazine_format), magazine.title);
        MessageToast.showInfoOnActivity(activity, message);
    }

    /**
     * Entry point for both the picker list and the event bus. In the upload branch the sheet is
     * dismissed only through the recursive call after the upload, or through the cancel button on
     * a permission error.
     */
    void addToMagazine(final Magazine magazine) {
        if (needsUrlResolve) {
            // The upload is bound to the view and wrapped in a progress dialog, so the user sees
            // progress until the upload ends.
            uploadImage(sourceUrl)
                    .compose(AutoDisposer.bindTo(view))
                    .compose(activity.createProgressDialogBuilder().build())
                    .subscribe(new NoOpObserver<FlapObjectResult<String>>() {
                        // Cancel closes both the dialog and the whole sheet.
                        private void dismissAndCancel(DialogInterface dialogInterface, int x) {
                            dialogInterface.dismiss();
                            dismissListener.onDismiss();
                        }

                        private void openAppSettings(DialogInterface dialogInterface, int x) {
                            dialogInterface.dismiss();

                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The settings screen is opened only if some activity resolves the
                            // intent; otherwise only the dialog closes.
                            List<ResolveInfo> results = activity.getPackageManager().queryIntentActivities(
                                    intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (!results.isEmpty()) {
                                activity.startActivity(intent);
                            }
                        }

                        @Override
                        public void onValue(FlapObjectResult<String> stringStringPair) {
                            // The order matters: the URL and flag must be updated before the
                            // recursive call, or it would take the upload branch again.
                            sourceUrl = stringStringPair.result;
                            needsUrlResolve = false;
                            addToMagazine(magazine);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A SecurityException comes from PermissionGate when storage
                            // permission was refused, so the user is offered the app's settings
                            // screen.
                            if (e instanceof SecurityException) {
                                new MaterialAlertDialogBuilder(activity)
                                        .setTitle(StringRes.permission_required_title)
                                        .setMessage(StringRes.permission_required_message)
                                        .setNegativeButton(StringRes.cancel_button,
                                                (dialogInterface, x) -> dismissAndCancel(dialogInterface, x))
                                        .setPositiveButton(StringRes.settings_button,
                                                (dialogInterface, x) -> openAppSettings(dialogInterface, x))
                                        .show();
                            } else {
                                MessageToast.showInfoOnActivity(activity, activity.getResources().getString(StringRes.error_generic));
                            }
                        }
                    });
        } else {
            if (magazine.isDummyMagazine) {
                createMagazine(magazine);
            } else {
                postToMagazine(magazine, isPublic);
            }

            // Dismissal is deferred through runWhenReady and happens whether a magazine is being
            // created or posted to.
            FlipboardManager.getInstance2().runWhenReady(new Runnable() {
                @Override
                public void run() {
                    dismissListener.onDismiss();
                }
            });
        }
    }

    public View getView() {
        return this.view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Told when the comment field is clicked or gains focus.
     */
    public static interface Listener {
        public void onInputActivated();
    }

    /**
     * Called when the sheet should close: after a pick, or when the permission dialog is
     * cancelled.
     */
    public static interface DismissListener {
        void onDismiss();
    }
}
