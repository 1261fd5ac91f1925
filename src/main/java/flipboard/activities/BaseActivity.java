/*
 * Provides the shared base for the app's screens, wrapping the Android activity lifecycle with
 * bookkeeping, dialogs, navigation and gesture handling. Each lifecycle callback feeds a replaying
 * event stream, updates the resumed flags that gate dialog work, and keeps a static set of live
 * instances whose emptying triggers app cleanup. Launches go through overrides that mark intents
 * as coming from this app and record callbacks in the view model, so onActivityResult can route
 * results back by request code. Permission results are buffered until fragments resume and then
 * published on a static stream that requestPermission filters per permission. Touch and key
 * dispatch turn swipes and arrow keys into back navigation and flip-view paging.
 */
package flipboard.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import cleanup.AppCleanup;

import com.flipboard.bottomsheet.BottomSheetLayout;

import app.dialog.BaseDialogFragment;
import app.dialog.DialogListenerAdapter;
import app.dialog.MessageDialogFragment;
import app.dialog.OptionsDialogFragment;

import app.util.AndroidExtensionsKt;
import app.util.CollectionUtils;
import app.util.DisplayUtils;
import app.util.ForegroundTracker;

import flipboard.app.flipping.FlippingBitmap;
import flipboard.app.flipping.FlippingCapture;
import flipboard.flip.FlipView;
import flipboard.gui.BottomSheetScaleTransition;
import flipboard.gui.MessageToast;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.board.HomeCarouselActivity;
import flipboard.gui.section.CustomTabItemOpener;
import flipboard.home.TabletTocActivity;
import flipboard.jira.ReportIssueActivity;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.ConfigAccess;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Logger;

import helpers.CustomTabsPackages;
import ads.ErrorReporter;
import ads.ResultCallback;
import ads.SocialUtils;
import ads.SwipeGestureHandler;

import app.di.LocaleOverride;

import resources.AnimationResources;
import resources.AttrRes;
import resources.ResIds;
import resources.StringRes;

import app.usage.AppUsageManager;

import visibility.ActiveStateNotifier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import androidx.fragment.app.DialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

public abstract class BaseActivity extends BaseCompatActivity {
    public static String extraWidgetType = "extra_widget_type";
    public static String extraWidgetTapType = "extra_widget_tap_type";
    /**
     * Shared by every instance: set on each pause and each resume, so the gap checked in onResume
     * spans the whole app rather than one screen.
     */
    private static long lastPausedTime;
    /**
     * Static and serialized, so results from any instance reach every requestPermission subscriber
     * and onNext may be called from more than one thread.
     */
    static final Subject<Map<String, Boolean>> permissionResultSubject = PublishSubject.<Map<String, Boolean>>create().toSerialized();
    public static final Logger log = Logger.create("activities");
    /**
     * Holds every created but not yet destroyed instance; onCreate adds and onDestroy removes, and
     * iteration must hold the set's lock as forEachInstance does.
     */
    private static final Set<BaseActivity> activeActivities = Collections.synchronizedSet(new HashSet<>());
    private MessageToast helper;
    public boolean launchedByFlipboard;
    public boolean openedFromSeneca;
    /**
     * The pending post that shows the progress dialog; kept so dismissProgressDialog can cancel a
     * delayed show that has not run yet.
     */
    private Runnable showDialogTask;
    /**
     * At most one progress dialog exists per screen; showProgressDialog reuses it and
     * dismissProgressDialog clears it.
     */
    MessageDialogFragment progressDialog;
    /**
     * Non-null only when bottom sheets were enabled before setContentView, which then wraps the
     * content in this layout.
     */
    public BottomSheetLayout bottomSheet;
    private boolean bottomSheetEnabled;
    private ActivityViewModel viewModel;

    protected SwipeGestureHandler touchTracker;
    private boolean fullscreenApplied;
    private long lastVolumeDownTime;
    /**
     * Permission results received while fragments may not be resumed; published and cleared in
     * onResumeFragments.
     */
    private ArrayMap<String, Boolean> pendingPermissionResults;
    private CustomTabsSession customTabSession;
    /**
     * Released and cleared when the custom tab reports navigation event 6; whoever sets it hands
     * its release to that callback.
     */
    public Releasable pendingReleasable;
    private CustomTabsServiceConnection customTabsConnection;
    /**
     * True between onResume and onPause; onBackPressed ignores presses while false.
     */
    boolean resumed;
    /**
     * Gates showing and dismissing the progress dialog fragment; set in onCreate and
     * onResumeFragments, cleared in onPause.
     */
    boolean fragmentsResumed;
    long resumeTime;
    boolean finishCalled;

    public interface ActivityResultCallback {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    public interface OnBackPressedListener {
        boolean handleBackPressed();
    }

    public interface Releasable {
        void release();
    }

    /**
     * Fills in a missing section or item list from the activity's report hooks, which return null
     * unless a subclass overrides them, before opening the report screen.
     */
    static void startReportIssue(BaseActivity activity, Uri uri, Section section, List<FeedItem> list) {
        if (section == null) {
            section = activity.getReportSection();
        }
        if (list == null) {
            list = activity.getReportItems();
        }
        ReportIssueActivity.start(activity, section, list, uri);
    }

    static void setCustomTabSession(BaseActivity activity, CustomTabsSession session) {
        activity.customTabSession = session;
    }

    /**
     * Collects progress dialog options; the message starts as the loading string, the dialog is
     * cancelable and dismissible by an outside touch, and it shows without delay.
     */
    public class ProgressDialogBuilder {
        boolean cancelable = true;
        boolean outsideTouchable = true;
        String message = BaseActivity.this.getString(StringRes.loading);
        boolean showDelayed = false;

        ProgressDialogBuilder() {
        }

        /** Shows the progress dialog while the stream is subscribed and hides it when it terminates. */
        public <T> ObservableTransformer<T, T> build() {
            // The dialog is shown and dismissed through runWhenReady, so both steps wait until the
            // manager reports ready; doFinally dismisses on completion, error and disposal alike.
            return new ObservableTransformer<T, T>() {
                @Override
                public ObservableSource<T> apply(Observable<T> upstream) {
                    return upstream.doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) {
                            FlipboardManager.getInstance2().runWhenReady(new Runnable() {
                                @Override
                                public void run() {
                                    // A fresh builder carries this builder's message and delay
                                    // setting into showProgressDialog, which reuses an already
                                    // showing dialog and only updates its text.
                                    BaseActivity.this.createProgressDialogBuilder().setMessage(ProgressDialogBuilder.this.message).setShowDelayed(ProgressDialogBuilder.this.showDelayed).show();
                                }
                            });
                        }
                    }).doFinally(new Action() {
                        @Override
                        public void run() {
                            FlipboardManager.getInstance2().runWhenReady(new Runnable() {
                                @Override
                                public void run() {
                                    BaseActivity.this.dismissProgressDialog();
                                }
                            });
                        }
                    });
                }
            };
        }

        public ProgressDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressDialogBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public ProgressDialogBuilder setMessage(int resId) {
            setMessage(BaseActivity.this.getString(resId));
            return this;
        }

        public ProgressDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Returns the screen's single progress dialog, either newly created or the existing one
         * with its message replaced.
         */
        public MessageDialogFragment show() {
            return BaseActivity.this.showProgressDialog(this);
        }

        public ProgressDialogBuilder setShowDelayed(boolean showDelayed) {
            this.showDelayed = showDelayed;
            return this;
        }
    }

    /**
     * Shared manager and its preferences, read once at construction; attachBaseContext already
     * relies on prefs for the locale wrapper.
     */
    public final FlipboardManager appManager = FlipboardManager.getInstance2();
    public final SharedPreferences prefs = this.appManager.getPrefs();
    /**
     * Whether a swipe may trigger back navigation; temporarily replaced by updateTouchIntercept
     * and put back by restoreTouchState.
     */
    protected boolean interceptEnabled = true;
    /**
     * Receivers registered through listenForAction, unregistered together in onDestroy.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private long lastKeyNavTime = 0;
    /**
     * Replays the latest lifecycle event to each new subscriber, so a late subscriber still learns
     * the current state.
     */
    private final BehaviorSubject<Lifecycle.Event> lifecycleSubject = BehaviorSubject.create();
    /**
     * Listeners are asked newest first in onBackPressed; duplicates are refused by
     * addBackPressedListener.
     */
    private List<OnBackPressedListener> backPressedListeners = new ArrayList<>();

    /**
     * Clears the list after unregistering so a second call does not unregister the same receivers
     * again.
     */
    private void unregisterReceivers() {
        for (BroadcastReceiver receiver : this.receivers) {
            unregisterReceiver(receiver);
        }
        this.receivers.clear();
    }

    /**
     * Holds the set's lock for the whole loop, so the callback runs under that lock and must not
     * add to or remove from the set on the same thread, or the iteration fails.
     */
    public static <T extends BaseActivity> void forEachInstance(Class<T> cls, ResultCallback<T> resultCallback) {
        Set<BaseActivity> set = activeActivities;
        synchronized (set) {
            for (BaseActivity activity : set) {
                if (cls.isInstance(activity)) {
                    resultCallback.onResult(cls.cast(activity));
                }
            }
        }
    }

    /**
     * Builds an intent to the given home screen with fixed launch flags and the nav_from extra
     * that records where navigation came from.
     */
    private Intent createNavIntent(Class<?> cls, String navFrom) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(603979776);
        intent.putExtra("flipboard_nav_from", navFrom);
        return intent;
    }

    protected ActivityViewModel createViewModel() {
        return new ViewModelProvider(this).get(ActivityViewModel.class);
    }

    /**
     * A null bitmap skips the save, so the report still opens with the file left empty as created
     * by captureAndReportBug.
     */
    private void saveBitmapAndReport(File file, Section section, List<FeedItem> list, Bitmap bitmap) {
        if (bitmap != null) {
            SocialUtils.saveBitmapAsJpeg(bitmap, file);
        }
        startReportIssue(this, Uri.fromFile(file), section, list);
    }

    /**
     * Each registration is recorded so unregisterReceivers can undo it in onDestroy.
     */
    private void listenForAction(String action, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        registerReceiver(receiver, intentFilter);
        this.receivers.add(receiver);
    }

    /**
     * Picks one of two requested orientation values depending on the manager's small-screen check;
     * runs on every resume.
     */
    protected void applyOrientation() {
        if (FlipboardManager.getInstance2().isSmallScreen()) {
            setRequestedOrientation(2);
        } else {
            setRequestedOrientation(1);
        }
    }

    public void setFlipView(FlipView flipView) {
        this.flipView = flipView;
    }

    /**
     * Must run on the main thread; adding a listener that is already present does nothing, so its
     * position in the order does not change.
     */
    public void addBackPressedListener(OnBackPressedListener listener) {
        SocialUtils.checkUiThread("FlipboardActivity:registerOnBackPressedListener");
        if (!this.backPressedListeners.contains(listener)) {
            this.backPressedListeners.add(listener);
        }
    }

    /**
     * Builds the path report_bug_image.jpg in the cache directory, adding a separator only if the
     * path lacks a trailing slash, then deletes and recreates the file so an old capture is never
     * attached.
     */
    public void captureAndReportBug(Section section, List<FeedItem> list) {
        File cacheDir = getCacheDir();
        StringBuilder path = new StringBuilder(cacheDir.getAbsolutePath());
        if (path.charAt(path.length() - 1) != '/') {
            path.append("/");
        }
        path.append("report_bug_image.jpg");
        File file = new File(path.toString());
        file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // From API 26 the capture runs asynchronously and the report opens from its callback;
        // earlier versions capture synchronously, save, recycle the bitmap and open the report
        // directly.
        if (Build.VERSION.SDK_INT >= 26) {
            FlippingCapture.createCapture(this, AndroidExtensionsKt.resolveAttrData(this, AttrRes.capture_background))
                    .captureAsync(this, getContentRoot(), bitmap -> saveBitmapAndReport(file, section, list, bitmap));
            return;
        }
        FlippingBitmap captureSync = FlippingCapture.createCapture(this, AndroidExtensionsKt.resolveAttrData(this, AttrRes.capture_background)).captureSync(getContentRoot());
        // A failed synchronous capture still opens the report, with the freshly created empty
        // file.
        if (captureSync != null) {
            SocialUtils.saveBitmapAsJpeg(captureSync.getBitmap(), file);
            FlippingCapture.recycle(captureSync);
        }
        startReportIssue(this, Uri.fromFile(file), section, list);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // Only toolbars of the app's own type that show navigation get the handler that routes the
        // navigation icon to navigateBack.
        if (toolbar instanceof FLToolbar) {
            FLToolbar flToolbar = (FLToolbar) toolbar;
            if (flToolbar.isShowNavigation()) {
                flToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseActivity.this.navigateBack();
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless resumed, and a failing dismiss is logged instead of thrown.
     */
    public void dismissDialogSafely(DialogInterface dialogInterface) {
        if (!isResumed()) {
            return;
        }
        try {
            dialogInterface.dismiss();
        } catch (Exception e) {
            Logger.errors.log(e);
        }
    }

    /**
     * Must run on the main thread. The pending show is cancelled first so a delayed dialog cannot
     * appear after dismissal; the fragment itself is only dismissed while fragments are resumed.
     */
    public void dismissProgressDialog() {
        SocialUtils.checkUiThread("FlipboardActivity:dismissProgressDialog");
        Runnable runnable = this.showDialogTask;
        if (runnable != null) {
            this.appManager.cancelPosted(runnable);
            this.showDialogTask = null;
        }
        if (this.progressDialog != null && this.fragmentsResumed) {
            // Runs queued fragment transactions first, so a show committed just before is in place
            // when dismiss runs.
            getSupportFragmentManager().executePendingTransactions();
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * With a bottom sheet the content view inside it is returned, so captures and visibility
     * dispatch skip the sheet wrapper.
     */
    public View getContentRoot() {
        BottomSheetLayout bottomSheetLayout = this.bottomSheet;
        if (bottomSheetLayout != null) {
            return bottomSheetLayout.getContentView();
        }
        return findViewById(android.R.id.content);
    }

    public CustomTabsSession getCustomTabSession() {
        return this.customTabSession;
    }

    /** The lifecycle events of this screen, the latest one first on subscription. */
    public Observable<Lifecycle.Event> lifecycleEvents() {
        return this.lifecycleSubject.hide();
    }

    public FLToolbar getToolbar() {
        return (FLToolbar) findViewById(ResIds.toolbar);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the context with the locale override read from the shared preferences before the
        // activity uses any resources.
        super.attachBaseContext(LocaleOverride.wrapContext(context, this.prefs, false));
    }

    /**
     * Subclasses override this and getReportSection to attach context to bug reports; null here
     * lets startReportIssue pass null along.
     */
    public List<FeedItem> getReportItems() {
        return null;
    }

    public Section getReportSection() {
        return null;
    }

    /**
     * Creates the toast helper on first use; on later calls the existing toast is hidden first, so
     * each caller starts from a hidden toast.
     */
    public MessageToast getMessageHelper() {
        MessageToast toast = this.helper;
        if (toast != null) {
            toast.hide();
        } else {
            this.helper = new MessageToast(this);
        }
        return this.helper;
    }

    @Override
    public void finish() {
        // Recorded before the thread check and the framework call, so the flag is set even if
        // either one throws.
        this.finishCalled = true;
        if (!FlipboardManager.skipThreadChecks) {
            SocialUtils.checkUiThread("finish");
        }
        super.finish();
    }

    /**
     * Sends the user to the carousel home when the device class calls for it, otherwise to the
     * table-of-contents home.
     */
    public Intent createHomeIntent(String navFrom) {
        if (FlipboardManager.getInstance2().getDeviceClass() == FlipboardManager.HomeMode.HOME_CAROUSEL) {
            return createNavIntent(HomeCarouselActivity.class, navFrom);
        }
        return createNavIntent(TabletTocActivity.class, navFrom);
    }

    public View getContentView() {
        return getContentRoot();
    }

    public boolean isFragmentsResumed() {
        return this.fragmentsResumed;
    }

    public void navigateBack() {
        onBackPressed();
    }

    /**
     * The callback is removed as it is used, so each registered callback runs at most once;
     * results for codes without a callback are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.info("onActivityResult %s, %s, %s %s", requestCode, resultCode, data, getClass());
        super.onActivityResult(requestCode, resultCode, data);
        if (this.viewModel.getResultCallbacks() != null) {
            ActivityResultCallback callback = this.viewModel.getResultCallbacks().remove(requestCode);
            if (callback != null) {
                callback.onResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Order of handling: pending popups are dismissed, then listeners newest first until one
     * returns true, then an open bottom sheet collapses one step, and only then the default back
     * runs.
     */
    @Override
    public void onBackPressed() {
        if (!this.resumed) {
            return;
        }
        DisplayUtils.dismissPopups(this);
        boolean handled = false;
        // Works on a reversed copy so listeners may add or remove themselves while being called;
        // with listeners A then B registered, B is asked first and A only if B returns false.
        ArrayList<OnBackPressedListener> listeners = new ArrayList<>(this.backPressedListeners);
        Collections.reverse(listeners);
        Iterator<OnBackPressedListener> iterator = listeners.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            handled = iterator.next().handleBackPressed();
            if (handled) {
                break;
            }
        }
        if (!handled) {
            BottomSheetLayout bottomSheetLayout = this.bottomSheet;
            if (bottomSheetLayout != null && bottomSheetLayout.isSheetShowing()) {
                // An expanded sheet drops to its peek state; a peeking sheet is dismissed, so two
                // presses close a fully open sheet.
                if (this.bottomSheet.getState() == BottomSheetLayout.State.EXPANDED) {
                    this.bottomSheet.peekSheet();
                } else {
                    this.bottomSheet.dismissSheet();
                }
                handled = true;
            }
            if (!handled) {
                super.onBackPressed();
                // Hook that runs only when the default back handling actually ran.
                onBackNavigated();
            }
        }
    }

    protected void onBackNavigated() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else because result callbacks and touch state live in the view
        // model and survive recreation.
        this.viewModel = createViewModel();
        this.launchedByFlipboard = getIntent().getBooleanExtra("launched_by_flipboard_activity", false);
        this.openedFromSeneca = getIntent().getBooleanExtra("opened_from_seneca", false);
        activeActivities.add(this);
        // A QUIT broadcast finishes every live instance that registered this receiver.
        listenForAction("flipboard.app.QUIT", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BaseActivity.log.debug("Received QUIT broadcast in %s", BaseActivity.this);
                BaseActivity.this.quit();
            }
        });
        Logger logger = log;
        logger.info("activity create: %s", getClass().getName());
        logger.info("Device screen type: %s", getString(StringRes.device_screen_type));
        this.lifecycleSubject.onNext(Lifecycle.Event.ON_CREATE);
        // Set here too, not only in onResumeFragments, so dialog work is allowed from creation
        // until the first pause.
        this.fragmentsResumed = true;
        // When custom tabs are enabled and a provider package exists, the service is bound and
        // warmed up and a session is stored for later tab launches; the binding is undone in
        // onDestroy.
        if (CustomTabItemOpener.INSTANCE.isCustomTabsEnabled()) {
            String customTabsPackage = CustomTabsPackages.getCustomTabsPackage(this);
            if (customTabsPackage != null) {
                CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
                    @Override
                    public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
                        client.warmup(0L);
                        BaseActivity.setCustomTabSession(BaseActivity.this, client.newSession(new CustomTabsCallback() {
                            @Override
                            public void onNavigationEvent(int navigationEvent, Bundle extras) {
                                // Event code 5 acquires the foreground tracker; code 6 releases
                                // and clears any pending releasable and schedules a stop check;
                                // every other code is ignored.
                                if (navigationEvent != 5) {
                                    if (navigationEvent == 6) {
                                        Releasable releasable = BaseActivity.this.pendingReleasable;
                                        if (releasable != null) {
                                            releasable.release();
                                            BaseActivity.this.pendingReleasable = null;
                                        }
                                        ForegroundTracker.INSTANCE.scheduleStopCheck();
                                        return;
                                    }
                                    return;
                                }
                                ForegroundTracker.INSTANCE.acquire();
                            }
                        }));
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        // Clearing the session on disconnect means getCustomTabSession returns
                        // null until the service connects again.
                        BaseActivity.setCustomTabSession(BaseActivity.this, null);
                    }
                };
                this.customTabsConnection = connection;
                CustomTabsClient.bindCustomTabsService(this, customTabsPackage, connection);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        FLToolbar toolbar = getToolbar();
        if (toolbar != null) {
            // Tints the menu icons each time the menu is built, so newly added items match the
            // toolbar.
            toolbar.tintAllMenuIcons();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            // Closes any open overflow menu before the panel menu is rebuilt.
            toolbar.hideOverflowMenu();
        }
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    protected void onDestroy() {
        // Removing the last live instance triggers app-wide cleanup before this screen's own
        // teardown.
        Set<BaseActivity> set = activeActivities;
        set.remove(this);
        if (set.isEmpty()) {
            AppCleanup.onAllActivitiesDestroyed();
        }
        this.lifecycleSubject.onNext(Lifecycle.Event.ON_DESTROY);
        // Cancels any delayed show and drops the progress dialog so nothing tries to show it after
        // destruction.
        dismissProgressDialog();
        // If the framework teardown throws, the error is logged and teardown is attempted once
        // more; a second failure is logged to the error logger instead of propagating.
        try {
            super.onDestroy();
        } catch (Exception e) {
            log.error(e);
            try {
                super.onDestroy();
            } catch (Exception retryError) {
                Logger.errors.log(retryError);
            }
        }
        // activeTimeMs holds the resumed time summed over every pause, including time restored
        // from saved state.
        log.info("activity destroy: %s, %,dms", getClass().getName(), this.activeTimeMs);
        unregisterReceivers();
        // Unbinding only if a connection was made keeps screens without custom tabs from unbinding
        // a service they never bound.
        CustomTabsServiceConnection connection = this.customTabsConnection;
        if (connection != null) {
            unbindService(connection);
        }
        this.customTabsConnection = null;
    }

    /** Two quick volume-down presses capture the screen and open the issue report. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only first presses count, since repeats of a held key are skipped. A second volume-down
        // at 1,000,250 ms after one at 1,000,000 ms is 250 ms apart, under 300, so on devices
        // passing the manager's device check it captures and reports; otherwise the time is stored
        // for the next press.
        if (keyCode == 24 && keyEvent.getRepeatCount() == 0) {
            this.lastVolumeUpTime = System.currentTimeMillis();
        } else if (keyCode == 25 && keyEvent.getRepeatCount() == 0) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - this.lastVolumeDownTime < 300 && FlipboardManager.getInstance2().isSamsungFold()) {
                captureAndReportBug(getReportSection(), getReportItems());
                return true;
            }
            this.lastVolumeDownTime = currentTimeMillis;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Copies the confirmed address into the stored intent, since onResumeFragments reads it
        // from getIntent and not from the new intent.
        String confirmedEmail = intent.getStringExtra("confirmedEmailAddress");
        if (confirmedEmail != null) {
            getIntent().putExtra("confirmedEmailAddress", confirmedEmail);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        // Stored before anything else so the next onResume, on this or any other screen, can
        // measure how long the app was away.
        lastPausedTime = System.currentTimeMillis();
        this.lifecycleSubject.onNext(Lifecycle.Event.ON_PAUSE);
        super.onPause();
        this.resumed = false;
        this.fragmentsResumed = false;
        // Tells views under the content root that the screen is no longer active.
        ActiveStateNotifier.dispatch(getContentRoot(), this.resumed);
        // Adds this resumed span to the running total; resumed from 10,000 to 13,500 ms adds
        // 3,500.
        long activeTime = System.currentTimeMillis() - this.resumeTime;
        log.info("activity pause: %s, %,dms", getClass().getName(), activeTime);
        this.activeTimeMs += activeTime;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Maps each permission to whether its grant result is zero; the map is held until
        // fragments resume, when observers can safely act on it.
        ArrayMap<String, Boolean> results = new ArrayMap<>(permissions.length);
        for (int index = 0; index < permissions.length; index++) {
            results.put(permissions[index], grantResults[index] == 0);
        }
        this.pendingPermissionResults = results;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Carries the active time across recreation; adding keeps any time already counted in this
        // instance.
        this.activeTimeMs += savedInstanceState.getLong("state_active_time", 0L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.appManager.setCurrentActivity(this);
        this.lifecycleSubject.onNext(Lifecycle.Event.ON_RESUME);
        // Renews the usage session only after a real earlier pause and a gap longer than the
        // configured interval: with a 30-minute interval, 45 minutes away renews and 10 minutes
        // does not.
        if (lastPausedTime != 0 && System.currentTimeMillis() - lastPausedTime > ConfigAccess.getConfig().getUsageSessionRefreshInterval()) {
            AppUsageManager.instance.renewSession();
        }
        lastPausedTime = System.currentTimeMillis();
        // Touch dispatch, blocked while a launch was in progress, is allowed again once this
        // screen is back in front.
        this.startingActivity = false;
        log.info("activity resume: %s", getClass().getName());
        this.resumed = true;
        ActiveStateNotifier.dispatch(getContentRoot(), true);
        applyOrientation();
        this.resumeTime = System.currentTimeMillis();
        // Reapplies orientation and fullscreen on every resume so preference changes made
        // elsewhere take effect here.
        applyFullscreen();
        // A screen without a name is recorded as unnamed, so crash info always gets an entry.
        String screenName = getScreenName();
        if (screenName == null) {
            screenName = "unnamed";
        }
        FlipboardManager.getInstance2().getCrashInfo().lastEnteredScreen = screenName;
        FlipboardManager.getInstance2().getCrashInfo().breadcrumbs.add(screenName);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        this.fragmentsResumed = true;
        // The extra is removed before showing anything so the confirmation dialog appears once,
        // even if fragments resume again.
        String confirmedEmail = getIntent().getStringExtra("confirmedEmailAddress");
        if (confirmedEmail != null) {
            getIntent().removeExtra("confirmedEmailAddress");
            // A blank address removes the extra but shows no dialog.
            if (!CollectionUtils.isNullOrBlank(confirmedEmail)) {
                String message = String.format(getString(StringRes.email_confirmed_format), confirmedEmail);
                OptionsDialogFragment optionsDialogFragment = new OptionsDialogFragment();
                optionsDialogFragment.setTitle(StringRes.email_confirmed_title);
                optionsDialogFragment.setMessage(message);
                optionsDialogFragment.setListener(new DialogListenerAdapter() {
                    @Override
                    public void onDismiss(DialogFragment dialog) {
                        UsageEvent exitEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
                        exitEvent.set("type", "email_confirmed");
                        exitEvent.submit();
                    }
                });
                optionsDialogFragment.showIfAlive(this, "thanks_dialog");
                UsageEvent enterEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.alert);
                enterEvent.set("type", "email_confirmed");
                enterEvent.submit();
                Account account = FlipboardManager.getInstance2().getUser().getAccountById("flipboard");
                // Marks the account's email confirmed only when the confirmed address matches the
                // account's stored email, then refreshes the user.
                if ((account != null) && confirmedEmail.equals(account.getEmail())) {
                    account.getUserService().setConfirmedEmail(true);
                    FlipboardManager.getInstance2().refreshUser();
                }
            }
        }
        ArrayMap<String, Boolean> results = this.pendingPermissionResults;
        if (results != null) {
            // Publishing here, once fragments are resumed, lets subscribers show UI in response to
            // the result.
            permissionResultSubject.onNext(results);
            this.pendingPermissionResults = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A failing framework save is reported, and the active time is still written so it
        // survives recreation.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            ErrorReporter.report(e, null);
        }
        outState.putLong("state_active_time", this.activeTimeMs);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false declines search requests on every screen unless a subclass overrides it.
        return false;
    }

    @Override
    protected void onStart() {
        // The manager is told before the framework start runs, and the lifecycle event is emitted
        // after it.
        FlipboardManager.getInstance2().onActivityStarted(this);
        log.info("activity start: %s", getClass().getName());
        super.onStart();
        this.lifecycleSubject.onNext(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onStop() {
        // The manager is told first and the stop event emitted before the framework call, which is
        // retried once on failure like onDestroy.
        this.appManager.onActivityStopped(this);
        this.lifecycleSubject.onNext(Lifecycle.Event.ON_STOP);
        try {
            super.onStop();
        } catch (Exception e) {
            log.error(e);
            try {
                super.onStop();
            } catch (Exception retryError) {
                Logger.errors.log(retryError);
            }
        }
        log.info("activity stop: %s", getClass().getName());
    }

    /**
     * Reacts to the QUIT broadcast by finishing; subclasses may override it.
     */
    protected void quit() {
        finish();
    }

    /**
     * Must run on the main thread; removing an absent listener does nothing.
     */
    public void removeBackPressedListener(OnBackPressedListener listener) {
        SocialUtils.checkUiThread("FlipboardActivity:unregisterOnBackPressedItem");
        this.backPressedListeners.remove(listener);
    }

    /**
     * Only acts after updateTouchIntercept saved state; it puts back the saved swipe setting and
     * clears the intercept and suspend flags.
     */
    public void restoreTouchState() {
        if (this.viewModel.isIntercepting()) {
            this.interceptEnabled = this.viewModel.getSavedInterceptEnabled();
            this.viewModel.setIntercepting(false);
            this.viewModel.setTouchSuspended(false);
        }
    }

    /** Whether a swipe on this screen navigates back. */
    public boolean getSwipeEnabled() {
        return this.interceptEnabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.interceptEnabled = enabled;
    }

    public void setBottomSheetEnabled(boolean enabled) {
        this.bottomSheetEnabled = enabled;
    }

    public boolean isBottomSheetEnabled() {
        return this.bottomSheetEnabled;
    }

    /**
     * Window flag 1024 is set once when the fullscreen preference is on and cleared once when it
     * is off; fullscreenApplied prevents repeating either call on every resume.
     */
    public void applyFullscreen() {
        if (this.prefs.getBoolean("fullscreen", false)) {
            if (!this.fullscreenApplied) {
                this.fullscreenApplied = true;
                getWindow().setFlags(1024, 1024);
            }
        } else if (this.fullscreenApplied) {
            this.fullscreenApplied = false;
            getWindow().clearFlags(1024);
        }
    }

    /**
     * Must run on the main thread. If a dialog already exists only its message changes and the
     * other options are ignored; otherwise a new one is created and a show is posted.
     */
    MessageDialogFragment showProgressDialog(ProgressDialogBuilder builder) {
        String message = builder.message;
        boolean showDelayed = builder.showDelayed;
        boolean cancelable = builder.cancelable;
        SocialUtils.checkUiThread("FlipboardActivity:showProgressDialog");
        if (this.progressDialog != null) {
            this.progressDialog.updateMessage(message);
            return this.progressDialog;
        }
        this.progressDialog = new MessageDialogFragment();
        this.progressDialog.setMessage(message);
        this.progressDialog.setCancelable(cancelable);
        this.progressDialog.setCancelableOnTouchOutside(builder.outsideTouchable);
        // The show is posted rather than done directly, so it can be cancelled; it checks again
        // that the dialog still exists and fragments are resumed when it runs.
        this.showDialogTask = new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = BaseActivity.this;
                BaseDialogFragment dialog = activity.progressDialog;
                if (dialog != null && activity.fragmentsResumed) {
                    dialog.show(activity.getSupportFragmentManager(), "loading");
                }
            }
        };
        // A delayed show waits 500 ms, so work that finishes sooner dismisses the dialog before it
        // ever appears.
        this.appManager.postDelayed(this.showDialogTask, showDelayed ? 500 : 0);
        return this.progressDialog;
    }

    public ProgressDialogBuilder createProgressDialogBuilder() {
        return new ProgressDialogBuilder();
    }

    /**
     * With bottom sheets enabled the layout is inflated without a parent and passed to the view
     * overload, which wraps it.
     */
    @Override
    public void setContentView(int layoutResId) {
        if (!this.bottomSheetEnabled) {
            super.setContentView(layoutResId);
        } else {
            setContentView(getLayoutInflater().inflate(layoutResId, null));
        }
    }

    @Override
    public void setContentView(View view) {
        // The bottom sheet dims and scales the content behind an open sheet and takes the
        // content's place as the window's view.
        if (this.bottomSheetEnabled) {
            this.bottomSheet = new BottomSheetLayout(this);
            this.bottomSheet.setShouldDimContentView(true);
            this.bottomSheet.setDefaultViewTransformer(new BottomSheetScaleTransition());
            this.bottomSheet.setContentView(view);
            this.bottomSheet.setId(ResIds.bottom_sheet);
            view = this.bottomSheet;
        }
        super.setContentView(view);
    }

    /**
     * A failing orientation request is reported with its value instead of crashing the screen.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        try {
            super.setRequestedOrientation(requestedOrientation);
        } catch (Exception e) {
            ErrorReporter.report(e, "Orientation: " + requestedOrientation);
        }
    }

    /**
     * Does nothing unless resumed, and a failing show is logged instead of thrown.
     */
    public void showDialogSafely(Dialog dialog) {
        if (!isResumed()) {
            return;
        }
        try {
            dialog.show();
        } catch (Exception e) {
            Logger.errors.log(e);
        }
    }

    /**
     * Returns null when not resumed or when creating or showing fails, so callers must handle a
     * missing dialog.
     */
    public AlertDialog createAndShowDialog(MaterialAlertDialogBuilder builder) {
        if (!isResumed()) {
            return null;
        }
        try {
            AlertDialog dialog = builder.create();
            dialog.show();
            return dialog;
        } catch (Exception e) {
            Logger.errors.log(e);
            return null;
        }
    }

    /**
     * An intent that no app can handle shows a notice instead of launching.
     */
    @Override
    public void startActivity(Intent intent) {
        if (!DisplayUtils.canResolveIntent(this, intent)) {
            MessageToast.showInfoOnActivity(this, getString(StringRes.no_app_found));
            return;
        }
        // Blocks touch dispatch until the next onResume, so taps during the transition are
        // dropped.
        this.startingActivity = true;
        // The launched-by extra is only added when absent, so an explicit false set by the caller
        // is kept; the target reads it into launchedByFlipboard.
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivity(intent, options);
    }

    /**
     * Routed through launchForResult so every result launch gets the resolve check, the
     * launched-by extra and the starting flag.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityWithCallback(intent, requestCode, null);
    }

    public void startActivityWithCallback(Intent intent, int requestCode, ActivityResultCallback callback) {
        launchForResult(intent, requestCode, callback, null);
    }

    /**
     * The first call saves the current swipe setting and marks the view model as intercepting;
     * later calls before restoreTouchState only change the setting, so restoring returns to the
     * state before the first call.
     */
    public void updateTouchIntercept(boolean interceptEnabled, boolean suspendTouch) {
        if (!this.viewModel.isIntercepting()) {
            this.viewModel.setSavedInterceptEnabled(this.interceptEnabled);
            this.viewModel.setIntercepting(true);
            this.viewModel.setTouchSuspended(suspendTouch);
            SwipeGestureHandler swipeGestureHandler = this.touchTracker;
            if (swipeGestureHandler != null) {
                // Flings are turned off on the gesture in progress when interception starts.
                swipeGestureHandler.flingEnabled = false;
            }
        }
        this.interceptEnabled = interceptEnabled;
    }

    private long lastVolumeUpTime;
    protected long activeTimeMs;
    protected boolean startingActivity;

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    /** Arrow keys page the flip view along its orientation; held keys are throttled. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        boolean vertical;
        int keyCode = keyEvent.getKeyCode();
        if (!this.defaultBehaviorEnabled) {
            return super.dispatchKeyEvent(keyEvent);
        }
        // Only one action value is handled, and only when a flip view is set; every other event
        // goes to the default dispatch.
        if (keyEvent.getAction() == 1) {
            if (this.flipView != null) {
                boolean throttled = true;
                if (this.flipView.getOrientation() != FlipView.Orientation.VERTICAL) {
                    vertical = false;
                } else {
                    vertical = true;
                }
                long elapsed = SystemClock.elapsedRealtime() - this.lastKeyNavTime;
                // A first press always pages; a repeat pages only if at least 800 ms passed since
                // the last page. A repeat 500 ms after paging is consumed without paging.
                if (keyEvent.getRepeatCount() <= 0 || elapsed >= 800) {
                    throttled = false;
                }
                // Right or down pages forward and left or up pages back, chosen by the flip view's
                // orientation so only the keys along its axis act.
                if ((keyCode == 22 && !vertical) || (keyCode == 20 && vertical)) {
                    if (!throttled) {
                        this.flipView.next();
                        this.lastKeyNavTime = SystemClock.elapsedRealtime();
                    }
                    return true;
                } else if ((keyCode == 21 && !vertical) || (keyCode == 19 && vertical)) {
                    if (!throttled) {
                        this.flipView.previous();
                        this.lastKeyNavTime = SystemClock.elapsedRealtime();
                    }
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    private FlipView flipView;

    /** Tracks swipe gestures so a qualifying swipe can trigger back navigation. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Masking with 0xff keeps the action code and drops the pointer index bits.
        int action = event.getAction() & 0xff;
        // Ending or cancelling a gesture while intercepting restores the saved swipe state; a new
        // gesture starts a fresh tracker that records orientation and whether swiping is allowed.
        if (this.viewModel.isIntercepting() && (action == 1 || action == 3)) {
            restoreTouchState();
        } else if (action == 0) {
            this.touchTracker = new SwipeGestureHandler(event, FlipboardManager.getInstance2().isLandscape(), this.interceptEnabled);
        } else if (action == 2) {
            SwipeGestureHandler tracker = this.touchTracker;
            if (tracker != null) {
                tracker.pointerId = event.getPointerCount();
            }
        }
        // While a launch is in progress every event is dropped, after the tracker bookkeeping
        // above has run.
        if (this.startingActivity) {
            return false;
        }
        boolean handleGesture = !(event.getToolType(0) != 1 && event.getButtonState() > 1);
        // A screen that turned the default behavior off handles its own gestures.
        if (!this.defaultBehaviorEnabled) {
            handleGesture = false;
        }
        if (handleGesture) {
            if (action != 1) {
                if (action == 2) {
                    SwipeGestureHandler tracker = this.touchTracker;
                    if (tracker != null) {
                        // Once a gesture has been taken as a fling, its remaining moves are
                        // consumed here.
                        if (tracker.flung) {
                            return true;
                        }
                        // When the tracker detects a back swipe and swiping is allowed, back is
                        // handled and a copy of the event sent with the cancel action tells child
                        // views their gesture ended.
                        if (tracker.handleMove(event) && this.interceptEnabled) {
                            if (handleBackPress()) {
                                MotionEvent cancelEvent = MotionEvent.obtain(event);
                                cancelEvent.setAction(3);
                                super.dispatchTouchEvent(cancelEvent);
                                return true;
                            }
                            this.touchTracker.flung = false;
                        }
                    }
                }
            } else {
                // The gesture end is consumed if the gesture was flung; otherwise the tracker is
                // dropped and the event passes on.
                SwipeGestureHandler tracker = this.touchTracker;
                if (tracker != null && tracker.flung) {
                    return true;
                }
                this.touchTracker = null;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Used for crash breadcrumbs on resume and as the default navigation context.
     */
    public abstract String getScreenName();

    /** Where what this screen opens was opened from (the nav_from of its events): its screen name. */
    public String navigationContext() {
        return getScreenName();
    }

    /**
     * Runs the screen's own action of the toolbar (the menu_toolbar_action item). Screens that put
     * that item in their toolbar override this; by default a screen has no such action.
     */
    public void performToolbarAction(View anchor, String navFrom) {
    }

    /**
     * The callback map is created lazily with double-checked locking and stored in the view model,
     * so a result arriving after recreation still finds its callback. Registering a second
     * callback for the same request code replaces the first.
     */
    public void launchForResult(Intent intent, int requestCode, ActivityResultCallback callback, Bundle options) {
        if (!DisplayUtils.canResolveIntent(this, intent)) {
            MessageToast.showInfoOnActivity(this, getString(StringRes.no_app_found));
            return;
        }
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        if (callback != null) {
            if (this.viewModel.getResultCallbacks() == null) {
                synchronized (this) {
                    if (this.viewModel.getResultCallbacks() == null) {
                        this.viewModel.setResultCallbacks(Collections.synchronizedMap(new ArrayMap<>()));
                    }
                }
            }
            // Keyed by request code; onActivityResult removes the entry when the result arrives.
            this.viewModel.getResultCallbacks().put(requestCode, callback);
        }
        this.startingActivity = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Always reports handled, so a swipe that triggers it is consumed even if no screen actually
     * closed.
     */
    public boolean handleBackPress() {
        onBackPressed();
        return true;
    }

    /**
     * The transition is overridden between starting the next screen and finishing this one, so
     * both use the given animations.
     */
    public void startActivityAndFinish(Intent intent) {
        startActivity(intent);
        overridePendingTransition(AnimationResources.enter_anim, AnimationResources.exit_anim);
        finish();
    }

    /**
     * The result stream is built before the request so no result is missed; it keeps maps
     * containing this permission, maps to its boolean and completes after the first one.
     */
    public Observable<Boolean> requestPermission(final String permission) {
        Observable pendingResult = permissionResultSubject.hide().filter(new Predicate<Map<String, Boolean>>() {
            @Override
            public boolean test(Map<String, Boolean> map) {
                return map.containsKey(permission);
            }
        }).map(new Function<Map<String, Boolean>, Boolean>() {
            @Override
            public Boolean apply(Map<String, Boolean> map) {
                return map.get(permission);
            }
        }).take(1L);
        if (ContextCompat.checkSelfPermission(this, permission) != 0) {
            // A missing permission is requested from the system; the answer arrives through
            // onRequestPermissionsResult and is published once fragments resume.
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        } else {
            // An already granted permission still answers asynchronously, posted to the main
            // thread, so the caller has time to subscribe to the returned stream first.
            FlipboardManager.getInstance2().postToMain(new Runnable() {
                @Override
                public void run() {
                    ArrayMap<String, Boolean> granted = new ArrayMap<>();
                    granted.put(permission, Boolean.TRUE);
                    BaseActivity.permissionResultSubject.onNext(granted);
                }
            });
        }
        return pendingResult;
    }
}
