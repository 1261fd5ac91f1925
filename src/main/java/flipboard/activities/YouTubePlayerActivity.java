/*
 * Plays one YouTube video in a player fragment, for an item resolved by SectionItemActivity from
 * the intent extras. onCreate reads and trims the video id, creates the fragment and places it in
 * the container. The player arrives in onInitializationSuccess, which loads the video;
 * onInitializationFailure shows a recovery dialog, whose result comes back through
 * onActivityResult to retry. Fullscreen callbacks toggle the toolbar and system UI, and onPause,
 * onDestroy and finish pause or release the player and report usage and time spent.
 */
package flipboard.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import ads.YoutubeUtils;

import app.usage.AdTracker;
import app.util.DisplayUtils;

import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.TimeSpentEvent;
import flipboard.gui.section.SectionViewState;
import flipboard.history.ViewHistory;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Logger;

import res.AnimationResources;
import res.Layouts;
import res.ResIds;
import res.StringRes;

public class YouTubePlayerActivity extends SectionItemActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener {
    private static Logger log4 = YoutubeUtils.logger;
    /**
     * Assigned in onCreate from the layout, then replaced by getToolbar() in updateToolbar; while
     * it is null, the show and hide helpers do nothing.
     */
    private FLToolbar toolbar;

    private String videoId;
    private YouTubePlayer player;
    private YouTubePlayerSupportFragment playerFragment;
    private boolean logUsage;
    private String sourceNav;
    private UsageEvent.Filter usageFilter;
    /**
     * Finger spread, in pixels, when a TV two-finger gesture started; 0 means no gesture is being
     * tracked.
     */
    private double pinchStartDistance;
    /**
     * Latest spread between the first two pointers, updated on every event that has two or more
     * pointers.
     */
    private double pinchDistance;
    private Dialog errorDialog;
    /**
     * Mirrors the last onFullscreen value so that onPlaying can restore the matching system UI
     * state.
     */
    boolean inFullscreen = false;

    @Override
    public String getScreenName() {
        return "item_youtube";
    }

    private void updateToolbar() {
        toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        // The menu is bound only when an item resolved, sharing its primary item; the last
        // bindMenu flag is false when the screen was opened from a briefing or openedFromSeneca is
        // set.
        toolbar.setNavigation(true, !launchedByFlipboard, null);
        Menu menu = toolbar.getMenu();
        if (currentItem != null) {
            FeedItem itemToShare = currentItem.getPrimaryItem();
            boolean openedFromBriefing = getIntent().getBooleanExtra("opened_from_briefing", false);
            toolbar.bindMenu(section, itemToShare, true, currentItem, "detail", !(openedFromBriefing || openedFromSeneca));
            super.onCreateOptionsMenu(menu);
        }
    }

    private void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    private void showToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    // On TV, closes the player when a two-finger gesture ends without the fingers spreading apart
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (FlipboardManager.getInstance2().isTv()) {
            int action = ev.getAction();

            if (ev.getPointerCount() >= 2) {
                float dx = Math.abs(ev.getX(0) - ev.getX(1));
                float dy = Math.abs(ev.getY(0) - ev.getY(1));
                // Euclidean distance between pointers 0 and 1; for example, dx 30 and dy 40 give
                // 50.
                pinchDistance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
            }

            if ((ev.getPointerCount() == 2 && action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_POINTER_2_DOWN)) {
                pinchStartDistance = pinchDistance;
            }

            if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
                if (pinchStartDistance > 0.0) {
                    // Closes unless the fingers spread by more than 10 percent: from a start of
                    // 200, an end of 220 or less finishes the activity, but 230 does not.
                    if (pinchDistance <= (pinchStartDistance * 1.1)) {
                        finish();
                        return true;
                    }
                }
                // Reset on every lift, so the next gesture needs a fresh start distance.
                pinchStartDistance = 0.0;
            }

            // Multi-finger events are reported as unhandled and never reach the view hierarchy.
            if (ev.getPointerCount() > 1) {
                return false;
            }

            try {
                return super.dispatchTouchEvent(ev);
            } catch (IllegalArgumentException ignore) {
                Logger.defaultLogger.logException(ignore);
            }
            return false;

        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void finish() {
        Intent res = new Intent();
        // Time spent includes the current resumed stretch: with activeTimeMs at 5000 and a resume
        // 2000 ms ago, 7000 is posted for the section.
        long activeTimeThisSession = activeTimeMs;
        if (resumeTime > 0) {
            activeTimeThisSession += System.currentTimeMillis() - resumeTime;
        }
        if (section != null) {
            SectionViewState.eventBus.post(new TimeSpentEvent(section.getSectionId(), activeTimeThisSession));
        }
        setResult(3, res);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log4.log("creating YouTubePlayerActivity");

        // Without a resolved item or any extras, there is nothing to play.
        if (currentItem == null && getIntent().getExtras() == null) {
            finish();
            return;
        }

        setBottomSheetEnabled(true);
        setContentView(Layouts.youtube_player);

        toolbar = findViewById(ResIds.toolbar);
        updateToolbar();

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("youtube_video_id")) {
            videoId = extras.getString("youtube_video_id");
        }
        if (videoId != null) {
            // Everything from '?' onward is dropped, so "abc?t=10" becomes "abc".
            int loc = videoId.indexOf('?');
            if (loc >= 0) {
                videoId = videoId.substring(0, loc);
            }
        }

        if (videoId == null) {
            finish();
            return;
        }

        if (playerFragment == null) {
            playerFragment = YoutubeUtils.createPlayerRequest(this);
        }

        if (extras != null) {
            sourceNav = extras.getString("flipboard_nav_from");
            usageFilter = (UsageEvent.Filter) extras.getSerializable("flipboard_filter");

            logUsage = extras.getBoolean("log_usage", false);
            // The open is tracked and added to view history only when the caller set log_usage and
            // an item resolved; onDestroy reports the close under the same condition.
            if (logUsage && currentItem != null) {
                AdTracker.trackItemOpened(currentItem, section, sourceNav, null, null, -1, false, usageFilter);
                ViewHistory.add(currentItem);
            }
        }

        FragmentTransaction txn = getSupportFragmentManager().beginTransaction();
        txn.replace(ResIds.youtube_player_container, playerFragment);
        txn.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one passed to getErrorDialog in onInitializationFailure; any stale
        // dialog is dismissed, and the fragment is initialized again with this activity as
        // listener.
        if (requestCode == 1) {
            Logger.defaultLogger.log("recovery");
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
            if (playerFragment != null) {
                playerFragment.initialize("YOUTUBE_API_KEY_PLACEHOLDER", this);
            }
        }
    }

    @Override
    protected void onBackNavigated() {
        overridePendingTransition(0, AnimationResources.activity_exit);
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }

        if (logUsage && currentItem != null) {
            AdTracker.trackItemClosed(currentItem, section, false,
                    1, 1,
                    activeTimeMs, sourceNav, null, false,
                    -1, false, usageFilter);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // A player in a bad state may throw IllegalStateException; it is logged so that
        // super.onPause still runs.
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (IllegalStateException ex) {
            Logger.defaultLogger.logException(ex);
        }

        super.onPause();
    }

    // Instance state is deliberately not saved
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
    }


    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider d, YouTubePlayer player, boolean wasRestored) {
        // Kept for onPause and onDestroy; this activity also becomes the fullscreen listener.
        this.player = player;
        player.addFullscreenControlFlag(8);
        player.addFullscreenControlFlag(4);
        player.setOnFullscreenListener(this);

        player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onBuffering(boolean fullscreen) {

            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onPlaying() {
                // Reapplies the system UI state for the current mode each time playback starts.
                if (inFullscreen) {
                    DisplayUtils.hideSystemUi(YouTubePlayerActivity.this);
                } else {
                    DisplayUtils.showSystemUi(YouTubePlayerActivity.this);
                }
            }

            @Override
            public void onSeekTo(int i1) {

            }
        });

        // The video is only handed to the player when it was not restored
        if (!wasRestored) {
            player.loadVideo(videoId);
        }
    }

    @Override
    public View getMainContentView() {
        return getContentView().findViewById(ResIds.youtube_player_container);
    }

    @Override
    public void onFullscreen(final boolean fullscreen) {
        inFullscreen = fullscreen;
        // Entering fullscreen hides the toolbar before the system UI; leaving restores the system
        // UI before the toolbar.
        if (fullscreen) {
            hideToolbar();
            DisplayUtils.hideSystemUi(this);
        } else {
            DisplayUtils.showSystemUi(this);
            showToolbar();

        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider arg0, YouTubeInitializationResult arg1) {
        // Recoverable errors get the library's dialog with request code 1, shown only when no
        // dialog is already showing; its outcome returns through onActivityResult.
        if (arg1.isUserRecoverableError()) {
            if (errorDialog == null || !errorDialog.isShowing()) {
                errorDialog = arg1.getErrorDialog(this, 1);
                errorDialog.show();
            }

        } else {
            // Other errors show a long toast with the result text inserted into
            // youtube_error_format.
            String errorMessage = String.format(getString(StringRes.youtube_error_format), arg1.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
