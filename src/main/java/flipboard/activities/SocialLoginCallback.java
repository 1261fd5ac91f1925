/*
 * Finishes the login screen once the manager reports the login result. onResult defers a
 * SectionLoadTask through runWhenReady. The task does nothing if the activity is no longer
 * resumed, and closes it when there is neither a returned section nor an entry section id.
 * Otherwise it stores the section on the activity and calls applySectionAndFinish.
 */
package flipboard.activities;

import flipboard.gui.section.SectionLauncher;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import app.util.ResultCallback;

class SocialLoginCallback implements ResultCallback<FlipboardManager, Section, Object> {
    final ServiceLoginActivity activity;

    SocialLoginCallback(ServiceLoginActivity activity) {
        this.activity = activity;
    }

    static class SectionLoadTask implements Runnable {
        final SocialLoginCallback callback;
        final Section section;

        SectionLoadTask(SocialLoginCallback callback, Section section) {
            this.callback = callback;
            this.section = section;
        }

        @Override
        public void run() {
            if (!callback.activity.resumed) {
                // Ignore the result when the activity is no longer resumed.
                return;
            }
            if (this.section == null && ServiceLoginActivity.getEntrySectionId(callback.activity) == null) {
                callback.activity.finish();
            } else {
                callback.activity.section = this.section;
                callback.applySectionAndFinish();
            }
        }
    }

    /**
     * The entry section id from the intent takes priority over the section returned by the login.
     * The activity finishes in every case, even when neither section can be opened.
     */
    void applySectionAndFinish() {
        if (ServiceLoginActivity.getEntrySectionId(activity) != null) {
            SectionLauncher.createFromSectionId(ServiceLoginActivity.getEntrySectionId(activity)).open(activity, "social_login");
        } else if(activity.section != null){
            SectionLauncher.createFromSection(activity.section).open(activity, "social_login");
        }
        activity.finish();
    }

    @Override
    public void onResult(FlipboardManager manager, Section section, Object result) {
        manager.runWhenReady(new SectionLoadTask(this, section));
    }
}
