/*
 * Shows a row of circular author avatars taken from status feed items, each opening the author's
 * section when tapped, with a label giving how many avatars were added. setItems replaces the
 * avatar children and caps their number at maxAvatars, which is worked out from the screen width
 * when the view is built. onMeasure then hides the avatars that do not fit the measured width.
 * onLayout places the avatars left to right at the top and lays the label out from the left
 * padding with bottom gravity.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import flipboard.gui.BaseViewGroup;
import flipboard.gui.FLStaticTextView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import res.Dimens;
import res.Dimens2;
import res.Drawables;
import res.StringRes;

import app.util.DisplayUtils;
import app.util.Strings;

/**
 * A view displaying a row of users and a label.
 */
public class AuthorAvatarsView extends BaseViewGroup {
    /**
     * Pixel edge of each square avatar; setItems also uses it as both the width and height of each
     * avatar's layout params.
     */
    private int avatarSize;
    private int avatarSpacing;
    /**
     * Upper bound on the avatars setItems creates: screen width divided by one slot (size plus
     * spacing), with integer division, so a partial slot is dropped. Example: 1080 / (96 + 12) =
     * 10.
     */
    private int maxAvatars;
    private List<ImageView> avatars;
    private FLStaticTextView countLabel;

    public AuthorAvatarsView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        countLabel = new FLStaticTextView(context);
        countLabel.setTextColor(ContextCompat.getColor(context, Dimens.label_text));
        countLabel.setTextSize(1, 13);
        MarginLayoutParams lp = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
        lp.topMargin = getResources().getDimensionPixelOffset(Dimens2.label_top_margin);
        addView(countLabel, lp);

        avatarSize = getResources().getDimensionPixelSize(Dimens2.avatar_size);
        avatarSpacing = getResources().getDimensionPixelSize(Dimens2.avatar_spacing);
        maxAvatars = DisplayUtils.getScreenWidth() / (avatarSize + avatarSpacing);
        // The size is only an initial capacity; the list stays empty until setItems adds avatars.
        avatars = new ArrayList<>(maxAvatars);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft(), y = getPaddingTop();
        int maxHeight = b - t - getPaddingBottom();

        // Every avatar in the list is passed to layoutChild, including any that onMeasure set to
        // GONE, and x advances by whatever layoutChild returns.
        for (ImageView avatar : avatars) {
            x += layoutChild(avatar, x, y, maxHeight, Gravity.TOP);
        }

        // The label starts again at the left padding with the same y but bottom gravity within
        // maxHeight, so it sits against the bottom rather than after the last avatar.
        layoutChild(countLabel, getPaddingLeft(), y, maxHeight, Gravity.BOTTOM);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int avatarH = 0, requiredWidth = 0;

        // A width of 0 skips the avatar pass entirely: no visibility is changed, and the measured
        // height comes from the label alone.
        if (w > 0) {
            // Visible avatar count for this width. Example: w = 500 with 108-pixel slots gives 4,
            // so avatars at index 4 and up are set to GONE. The first avatar has no left margin,
            // so this count never overestimates.
            int avatarsToShow = w / (avatarSize + avatarSpacing);
            int count = avatars.size();

            for (int i = 0; i < count; i++) {
                View child = avatars.get(i);
                if (i < avatarsToShow) {
                    child.setVisibility(VISIBLE);
                    measureChildView(child, widthMeasureSpec, heightMeasureSpec);
                    requiredWidth += getWidthWithMargins(child);
                    avatarH = Math.max(avatarH, getHeightWithMargins(child));
                } else {
                    child.setVisibility(GONE);
                }
            }
        }

        measureChildView(countLabel, widthMeasureSpec, heightMeasureSpec);
        requiredWidth = Math.max(requiredWidth, getWidthWithMargins(countLabel));
        // Width is the wider of the avatar row and the label. Height adds them together, because
        // the label sits below the avatars.
        setMeasuredDimension(requiredWidth, avatarH + getHeightWithMargins(countLabel));
    }

    /**
     * Switches the label between its normal and its inverted text color.
     *
     * @param enabled whether the label text should use the inverted color
     */
    public void setInverted(boolean enabled) {
        countLabel.setTextColor(ContextCompat.getColor(getContext(), enabled ? Dimens.label_text_inverted : Dimens.label_text));
    }

    /**
     * Replaces any avatars from a previous call. Only status items with a valid author image and
     * an author section link get an avatar. An item whose link is null is skipped without using up
     * a slot.
     */
    public void setItems(List<FeedItem> items) {
        // remove avatars from previous call
        for (View child : avatars) {
            removeView(child);
        }
        avatars.clear();

        // c counts the avatars actually added. The loop ends at the end of the items or once c
        // reaches maxAvatars.
        int c = 0, size = items.size();

        for (int i = 0; i < size && c < maxAvatars; i++) {
            FeedItem item = items.get(i);

            if (item.isStatus() && item.getAuthorImage() != null && item.getAuthorImage().hasValidUrl()) {
                final FeedSectionLink link = item.getAuthorSectionLink();
                if (link == null) {
                    continue;
                }

                ImageView image = new ImageView(getContext());
                MarginLayoutParams lp = new MarginLayoutParams(avatarSize, avatarSize);
                // Spacing goes only between avatars, so n avatars span n * avatarSize + (n - 1) *
                // avatarSpacing.
                if (c > 0) {
                    lp.leftMargin = avatarSpacing;
                }

                ImageLoader.createBuilder(getContext())
                        .circleCrop()
                        .placeholder(Drawables.avatar_placeholder)
                        .withImage(item.getAuthorImage())
                        .into(image);

                addView(image, lp);
                avatars.add(image);
                c++;

                // Each listener captures its own final link, so a tap opens that avatar's author
                // section.
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SectionLauncher.createFromFeedLink(link).open(getContext(), "layout");
                    }
                });
            }
        }

        String countLabelText = getResources().getString(StringRes.author_count_format);
        // The label shows c, the number of avatars created. This is neither items.size() nor the
        // number left visible after onMeasure.
        countLabel.setText(Strings.format(countLabelText, c));
    }
}
