/*
 * Holds, as constants, view ids (R.id) for the code of this package, looked up with findViewById.
 */
package resources;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class ResIds {
    /**
     * Only constants live here, so the class is never instantiated.
     */
    private ResIds() {
    }

    public static final int C6 = R.id.C6;
    public static final int bottom_sheet = R.id.bottom_sheet;
    /**
     * The comments ids cover the bottom sheet, the input bar, the input field, the send button, a
     * stub and the list view.
     */
    public static final int commentsBottomSheet = R.id.commentsBottomSheet;
    public static final int commentsInput = R.id.commentsInput;
    public static final int commentsInputBar = R.id.commentsInputBar;
    public static final int commentsSendButton = R.id.commentsSendButton;
    public static final int commentsStub = R.id.commentsStub;
    /**
     * This id has the same field name as a layout in Layouts, but it is a view id, a different
     * resource with a different value.
     */
    public static final int commentsView = R.id.commentsView;
    /**
     * The detail ids name the views of the detail screen, from the back and overflow buttons to
     * the web view.
     */
    public static final int detail_back_button = R.id.detail_back_button;
    public static final int detail_core_actions_bar = R.id.detail_core_actions_bar;
    public static final int detail_image_container = R.id.detail_image_container;
    public static final int detail_overflow_button = R.id.detail_overflow_button;
    public static final int detail_progress_bar = R.id.detail_progress_bar;
    public static final int detail_reader_view_button = R.id.detail_reader_view_button;
    public static final int detail_source_domain = R.id.detail_source_domain;
    public static final int detail_web_view = R.id.detail_web_view;
    /**
     * The message toast has two ids: its icon and its text.
     */
    public static final int message_toast_icon = R.id.message_toast_icon;
    public static final int message_toast_text = R.id.message_toast_text;
    public static final int q6 = R.id.q6;
    public static final int r6 = R.id.r6;
    /**
     * The spotlight ids cover the image, an info overlay, the title, the subtitle and a video
     * icon.
     */
    public static final int spotlight_image = R.id.spotlight_image;
    public static final int spotlight_info_overlay = R.id.spotlight_info_overlay;
    public static final int spotlight_subtitle = R.id.spotlight_subtitle;
    public static final int spotlight_title = R.id.spotlight_title;
    public static final int spotlight_video_icon = R.id.spotlight_video_icon;
    /**
     * toolbar is a view id, apart from any toolbar layout.
     */
    public static final int toolbar = R.id.toolbar;
}
