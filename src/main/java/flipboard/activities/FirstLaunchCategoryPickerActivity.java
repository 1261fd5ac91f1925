package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.core.content.ContextCompat;

import adapters.CategoryPagerAdapter;
import flipboard.flip.FlipView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.firstrun.SelectCategoriesGrid;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.model.LengthenURLResponse;
import flipboard.receivers.FirstLaunchReminderReceiver;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Logger;
import ads.DeepLinkHandler;
import ads.FirstLaunchTracker;
import ads.FirstRunHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rx.AutoDisposer;
import rx.NoOpObserver;
import res.Colors;
import res.ResIds;
import login.FirstLaunchService;
import login.LoginResult;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class FirstLaunchCategoryPickerActivity extends BaseActivity {

    private static int minSelectedSections = 1;

    private static boolean loginStarted;

    private long lastTimestamp = 0L;

    private int counter = 0;

    public enum PageType {
        cover, category_selector
    }

    private String navFrom;

    private String partnerId;

    private FlipView flipView2;

    private CategoryPagerAdapter adapter;

    private boolean usageSubmitted;

    private boolean reminderDismissed;

    private PageType lastType;

    /**
     * Runs when the login started from this screen returns. A successful login sets usageSubmitted
     * so onPause and onResume stop reporting, and a failed one clears it so they report again.
     */
    private Function1<LoginResult, Unit> loginCallback = new Function1<LoginResult, Unit>() {
        @Override
        public Unit invoke(final LoginResult it2) {
            if (it2.isSuccessful()) {
                usageSubmitted = true;
                if (!it2.isExistingAccount()) {
                    // A new account carries on with first run. That step is posted to the main
                    // thread rather than run inside the callback.
                    FlipboardManager.getInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            FirstRunHelper.continueFirstRun(FirstLaunchCategoryPickerActivity.this);
                        }
                    });
                } else {
                    // An existing account ends first launch entirely and restarts LaunchActivity
                    // in a fresh task, so this screen is not left on the back stack.
                    FlipboardManager.getInstance().finishFirstLaunch();
                    FlipboardManager.getInstance().setFirstRunFlag(false);
                    FlipboardManager.getInstance().getSharedPrefs().edit().remove("key_playstore_flipit_redirect").apply();
                    Intent intent = LaunchActivity.createIntent(FirstLaunchCategoryPickerActivity.this, "firstlaunch");
                    // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
                    intent.setFlags(268468224);
                    intent.putExtra("from_first_launch", true);
                    startActivity(intent);
                }
            } else {
                usageSubmitted = false;
            }
            return null;
        }
    };

    /**
     * Returns true when the tile became selected. remove() reports whether the section was already
     * present, and only an absent section is added.
     */
    private boolean toggleSection(FirstRunSection section) {
        boolean selected = false;
        boolean isSelected = FlipboardManager.getInstance().getSelectedSections().remove(section);
        if (!isSelected) {
            FlipboardManager.getInstance().getSelectedSections().add(section);
            selected = true;
        }
        // Continue is enabled only while the count reaches minSelectedSections. With a minimum of
        // 1, deselecting the last tile (1 -> 0) disables it.
        adapter.setContinueEnabled(FlipboardManager.getInstance().getSelectedSections().size() >= minSelectedSections);
        return selected;
    }

    public void onSecondaryClicked() {
    }

    @Override
    public String getScreenName() {
        return "firstlaunch";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen only applies while first launch is still needed, so it closes at once
        // otherwise.
        if (!FlipboardManager.getInstance().needsFirstLaunch()) {
            finish();
            return;
        }
        final ConfigFirstLaunch config = FirstLaunchService.getConfig();
        if (config == null) {
            Logger.main.warning("Exception loading first launch config, can't create a new flipboard now");
            finish();
            return;
        }
        interceptEnabled = false;
        if (!appManager.getUser().isLoggedIn()) {
            appManager.resetFirstRun();
            appManager.setFirstRunFlag(false);
        }
        // Preselected sections go into the shared selection before the adapter is built, so the
        // Continue state set below counts them.
        for (FirstRunSection section : config.SectionsToChooseFrom) {
            if (section.preselected) {
                FlipboardManager.getInstance().getSelectedSections().add(section);
            }
        }
        Intent intent = getIntent();
        navFrom = intent.getStringExtra("flipboard_nav_from");
        partnerId = intent.getStringExtra("usage_partner_id");
        if (intent.getBooleanExtra("subscribe_to_play_store_referral", false)) {
            // elapsedRealtime is monotonic, so changes to the wall clock cannot stretch or shrink
            // the two-second window.
            final long startTime = SystemClock.elapsedRealtime();
            FirstLaunchService.lengthenPlayStoreReferral(AutoDisposer.from(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NoOpObserver<LengthenURLResponse>() {
                @Override
                public void onValue(LengthenURLResponse it2) {
                    // A referral that arrives after two seconds is ignored
                    if (SystemClock.elapsedRealtime() - startTime > 2000L) {
                        Logger.main.info("FirstLaunchCategoryPickerActivity handle timeout");
                        return;
                    }
                    Logger.main.info("FirstLaunchCategoryPickerActivity handling flipit referral");
                    DeepLinkHandler.handle(FirstLaunchCategoryPickerActivity.this, it2.result, "firstlaunch", null);
                    // A referral handled in time replaces this screen with the deep-link target.
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        }
        flipView2 = new FlipView(this);
        flipView2.setOrientation(FlipView.Orientation.HORIZONTAL);
        View viewHeader = new View(this);
        int color2 = Colors.background;
        viewHeader.setBackgroundColor(ContextCompat.getColor(this, color2));
        flipView2.setHeaderView(viewHeader, null);
        View viewfooter = new View(this);
        viewfooter.setBackgroundColor(ContextCompat.getColor(this, color2));
        flipView2.setFooterView(viewfooter, null);
        setFlipView(flipView2);
        flipView2.addOnFlipStateChangedListener(new Function1<FlipView.FlipState, Unit>() {
            @Override
            public Unit invoke(FlipView.FlipState it2) {
                PageType newType;
                // Only IDLE is handled, so intermediate flip states never emit events. A flip that
                // lands back on the same page type reports nothing.
                if (it2 == FlipView.FlipState.IDLE) {
                    newType = getCurrentType();
                    if (lastType != newType) {
                        UsageEvent exitEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
                        exitEvent.set(UsageEvent.CommonEventData.type, lastType);
                        // Leaving the category selector counts as success 0, and leaving the cover
                        // counts as success 1.
                        if (lastType == PageType.category_selector) {
                            exitEvent.set(UsageEvent.CommonEventData.success, 0);
                        } else if (lastType == PageType.cover) {
                            exitEvent.set(UsageEvent.CommonEventData.success, 1);
                        }
                        UsageEvent enterEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch);
                        enterEvent.set(UsageEvent.CommonEventData.type, newType);
                        if (PageType.cover == getCurrentType()) {
                            // Every arrival on the cover increments the persisted view count, and
                            // the event carries the new value.
                            int viewCount = FlipboardManager.getInstance().getSharedPrefs().getInt("app_view_count", 0) + 1;
                            FlipboardManager.getInstance().getSharedPrefs().edit().putInt("app_view_count", viewCount).apply();
                            enterEvent.set(UsageEvent.CommonEventData.view_count, viewCount);
                        }
                        if (!FlipboardManager.getInstance().getUser().isLoggedIn()) {
                            exitEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
                            enterEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
                        } else {
                            exitEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
                            enterEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
                        }
                        exitEvent.submit();
                        enterEvent.submit();
                        // lastType moves only after both events are submitted, so the exit event
                        // always names the page being left.
                        lastType = newType;
                    }
                }
                return Unit.INSTANCE;
            }
        });
        View.OnClickListener onTileClicked = new View.OnClickListener() {
            @Override
            public void onClick(View it2) {
                FirstLaunchCategoryPickerActivity.this.onTileClicked(it2);
            }
        };
        View.OnClickListener onContinue = new View.OnClickListener() {
            @Override
            public void onClick(View it2) {
                FirstLaunchCategoryPickerActivity.this.onContinueClicked();
            }
        };
        // The extra is removed after it is handled, so later reads of this intent do not report
        // the reminder open again.
        if (intent.getBooleanExtra("extra_from_reminder_notification", false)) {
            FirstLaunchReminderReceiver.onNotificationClicked();
            intent.removeExtra("extra_from_reminder_notification");
        }
        View.OnClickListener onSecondary = new View.OnClickListener() {
            @Override
            public void onClick(View it2) {
                FirstLaunchCategoryPickerActivity.this.onSecondaryClicked();
            }
        };
        View.OnClickListener onSignUpClicked = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                FirstLaunchCategoryPickerActivity.this.onSignUpClicked();
            }
        };
        adapter = new CategoryPagerAdapter(this, config, onSignUpClicked, onContinue, onTileClicked, onSecondary);
        flipView2.setAdapter(adapter);
        int flipStartPage;
        // A saved page position takes precedence over the start page supplied by the launching
        // intent.
        if (savedInstanceState != null) {
            flipStartPage = savedInstanceState.getInt("flip_position");
        } else {
            flipStartPage = intent.getIntExtra("extra_first_launch_start_page", -1);
        }
        // The default of -1, or any negative value, leaves the FlipView on its initial page.
        if (flipStartPage >= 0) {
            flipView2.flipTo(flipStartPage, false);
        }
        adapter.setContinueEnabled(FlipboardManager.getInstance().getSelectedSections().size() >= minSelectedSections);
        setContentView(flipView2);
        // This is set after any flipTo, so the first IDLE comparison is made against the page
        // actually shown.
        lastType = getCurrentType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onResume cancels the reminder, and this reschedules it when the activity is destroyed
        // while first launch is still unfinished.
        if (!reminderDismissed && FlipboardManager.getInstance().needsFirstLaunch()) {
            FirstLaunchReminderReceiver.scheduleReminder(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The exit is reported only for logged-out users who have not already reported through
        // submitExitEvent or a successful login.
        final boolean newUser = !FlipboardManager.getInstance().getUser().isLoggedIn();
        if (!usageSubmitted && newUser) {
            UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
            usageEvent.set(UsageEvent.CommonEventData.nav_from, navFrom);
            usageEvent.set(UsageEvent.CommonEventData.partner_id, partnerId);
            usageEvent.set(UsageEvent.CommonEventData.type, getCurrentType());
            // loginStarted is static, so it is shared by every instance. It is cleared on each
            // resume and set by onSignUpClicked, so success means sign-up was started since the
            // last resume.
            if (!loginStarted) {
                usageEvent.set(UsageEvent.CommonEventData.success, 0);
            } else {
                usageEvent.set(UsageEvent.CommonEventData.success, 1);
            }
            usageEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user).submit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirstLaunchTracker.onResumed(this);
        FirstLaunchReminderReceiver.cancelReminder(this);
        reminderDismissed = false;
        loginStarted = false;
        boolean newUser = !FlipboardManager.getInstance().getUser().isLoggedIn();
        if (!usageSubmitted) {
            PageType currentPageType = getCurrentType();
            // Logged-in users get an enter event only on the category selector. Logged-out users
            // get one on either page.
            if ((newUser && PageType.cover == currentPageType) || PageType.category_selector == currentPageType) {
                UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch);
                usageEvent.set(UsageEvent.CommonEventData.nav_from, navFrom);
                usageEvent.set(UsageEvent.CommonEventData.partner_id, partnerId);
                usageEvent.set(UsageEvent.CommonEventData.type, currentPageType);
                if (newUser && PageType.cover == currentPageType) {
                    // The view count is bumped here only for a logged-out user on the cover,
                    // matching the flip listener's counting for that page.
                    int viewCount = prefs.getInt("app_view_count", 0) + 1;
                    prefs.edit().putInt("app_view_count", viewCount).apply();
                    usageEvent.set(UsageEvent.CommonEventData.view_count, viewCount);
                }
                if (newUser) {
                    usageEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
                } else {
                    usageEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
                }
                usageEvent.submit();
            }
        }
    }

    /**
     * The event type is always category_selector with success 1. Setting usageSubmitted keeps
     * onPause and onResume from reporting this session again.
     */
    private void submitExitEvent(boolean wasExistingUser) {
        UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
        usageEvent.set(UsageEvent.CommonEventData.nav_from, navFrom);
        usageEvent.set(UsageEvent.CommonEventData.partner_id, partnerId);
        usageEvent.set(UsageEvent.CommonEventData.type, PageType.category_selector);
        if (wasExistingUser) {
            usageEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
        } else {
            usageEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
        }
        usageEvent.set(UsageEvent.CommonEventData.success, 1);
        usageEvent.submit();
        usageSubmitted = true;
    }

    public void onSignUpClicked() {
        // Set before login starts, so an onPause triggered by the login screen reports success 1.
        loginStarted = true;
        FlipboardManager.getInstance().setPendingState(null);
        AccountLoginActivity.startLogin(this, "firstlaunch", null, true, true, false, false, false, false, 1337, loginCallback);
    }

    public void onTileClicked(View clickedTile) {
        FirstRunSection section = (FirstRunSection) clickedTile.getTag();
        boolean isCheckBecauseSelection = toggleSection(section);
        SelectCategoriesGrid.updateTileSelection(this, clickedTile, (FLStaticTextView) clickedTile.findViewById(ResIds.tileTitle), section, isCheckBecauseSelection);
    }

    public void onContinueClicked() {
        // The exit is reported before branching, so it is recorded whether or not login is
        // required.
        submitExitEvent(false);
        if (FlipboardManager.getInstance().canSkipLogin()) {
            FirstRunHelper.continueFirstRun(this);
        } else {
            AccountLoginActivity.startLogin(this, "firstlaunch", null, false, true, false, false, false, false, 1337, loginCallback);
        }
    }

    public final PageType getCurrentType() {
        // Page 0 is the cover, and any other index counts as the category selector.
        return flipView2.getCurrentPageIndex() == 0 ? PageType.cover : PageType.category_selector;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // onCreate reads this position back to restore the page after recreation.
        bundle.putInt("flip_position", flipView2.getCurrentPageIndex());
    }
}
