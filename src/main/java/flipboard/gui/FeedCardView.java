/*
 * Abstract card view that inflates a fixed layout with title, subtitle, media, button and image
 * views, then leaves it to subclasses to draw a bound item of type E in refresh. The card itself
 * handles clicks on the media view and the button, so subclasses supply onClick.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import res.Layouts;
import res.ResIds;

public abstract class FeedCardView<E> extends FrameLayout implements View.OnClickListener {
    protected FLTextView titleView;
    protected FLTextView subtitleView;
    protected FLMediaView mediaView;
    protected FLButton button;
    protected ImageView imageView;
    protected E item;

    public FeedCardView(Context context) {
        this(context, null);
    }

    public FeedCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The child views are inflated and looked up in every constructor, so they exist before
        // bind is first called.
        initViews();
    }

    private void initViews() {
        inflate(getContext(), Layouts.feed_card_view, this);
        titleView = (FLTextView) findViewById(ResIds.feed_card_title);
        subtitleView = (FLTextView) findViewById(ResIds.feed_card_subtitle);
        mediaView = (FLMediaView) findViewById(ResIds.feed_card_media);
        button = (FLButton) findViewById(ResIds.feed_card_button);
        imageView = (ImageView) findViewById(ResIds.feed_card_image);
        // Only the media view and the button send clicks to this card; the title, subtitle and
        // image views do not.
        mediaView.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    /**
     * Stores the item before calling refresh, so subclasses read the new value from the item
     * field.
     */
    public void bind(E item) {
        this.item = item;
        refresh();
    }

    protected abstract void refresh();
}
