/*
 * Exposes view id resources as constants of this package. Each field has the same value as the
 * matching R.id entry, so callers can look up views by these names.
 */
package app.res;

import flipboard.app.R;

/**
 * Resource ids for the code of this package.
 */
public final class ResIds {
    /**
     * Private, so the class only serves as a holder of static constants.
     */
    private ResIds() {
    }

    public static final int hidden_item_message = R.id.hidden_item_message;
    public static final int manage_muted_sources = R.id.manage_muted_sources;
    public static final int playback_duration = R.id.playback_duration;
    public static final int playback_play_pause_icon = R.id.playback_play_pause_icon;
    public static final int status_embedded_container = R.id.status_embedded_container;
    public static final int status_embedded_image = R.id.status_embedded_image;
    public static final int status_embedded_image_container = R.id.status_embedded_image_container;
    public static final int status_embedded_media = R.id.status_embedded_media;
    public static final int status_embedded_publisher_name = R.id.status_embedded_publisher_name;
    public static final int status_embedded_title = R.id.status_embedded_title;
    public static final int status_number = R.id.status_number;
    public static final int status_text = R.id.status_text;
    public static final int status_text_container = R.id.status_text_container;
}
