/*
 * Holds, as constants, the layout resource ids for the code of this package.
 */
package resources;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class Layouts {
    /**
     * Only constants live here, so the class is never instantiated.
     */
    private Layouts() {
    }

    public static final int activity_detail = R.layout.activity_detail;
    public static final int activity_detail_alternate = R.layout.activity_detail_alternate;
    /**
     * The camel-case names point at snake-case layout files, for example comments_activity.
     */
    public static final int commentsActivity = R.layout.comments_activity;
    public static final int commentsSheetContainer = R.layout.comments_sheet_container;
    public static final int commentsView = R.layout.comments_view;
    public static final int d1 = R.layout.d1;
    /**
     * message_toast and spotlight_item are layouts with their own ids.
     */
    public static final int message_toast = R.layout.message_toast;
    public static final int spotlight_item = R.layout.spotlight_item;
}
