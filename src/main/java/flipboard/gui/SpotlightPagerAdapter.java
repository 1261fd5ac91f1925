/*
 * A ViewPager adapter that shows one page per spotlight ConfigSection. Page views are built with a
 * SpotlightViewHolder stored in the view's tag. Removed pages go into an ObjectPool keyed by the
 * holder class, and instantiateItem takes from the pool before inflating. Each page binds its
 * section's subhead, title, image and video flag, and a tap on the image opens the section.
 */
package flipboard.gui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import flipboard.model.ConfigSection;
import flipboard.service.FlipboardManager;
import flipboard.gui.section.SectionLauncher;
import flipboard.util.ImageLoader;

import java.util.List;

import resources.Dimens2;
import resources.Drawables;
import resources.ResIds;
import resources.Layouts;

import app.util.DisplayUtils;
import app.util.ObjectPool;

/**
 * PagerAdapter for spotlight sections
 */
public class SpotlightPagerAdapter extends PagerAdapter {
    Context context;
    private List<ConfigSection> sections;
    private LayoutInflater inflater;
    /**
     * The pool is shared between destroyItem, which releases views into it, and instantiateItem,
     * which obtains views from it. It is sized from the section count at construction.
     */
    private ObjectPool<Class> viewRecycler;

    public SpotlightPagerAdapter(Context context, List<ConfigSection> sections) {
        this.context = context;
        this.sections = sections;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewRecycler = new ObjectPool<Class>(1, sections.size());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is released into the pool before it leaves the container, so a later
        // instantiateItem can reuse it instead of inflating a new one.
        viewRecycler.release(SpotlightViewHolder.class, object);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    static class SpotlightViewHolder {
        FLMediaView image;
        FLStaticTextView title;
        FLStaticTextView subtitle;
        View videoIndicator;
        View infoOverlay;

        public SpotlightViewHolder(View root) {
            image = (FLMediaView) root.findViewById(ResIds.spotlight_image);
            title = (FLStaticTextView) root.findViewById(ResIds.spotlight_title);
            subtitle = (FLStaticTextView) root.findViewById(ResIds.spotlight_subtitle);
            videoIndicator = root.findViewById(ResIds.spotlight_video_icon);
            infoOverlay = root.findViewById(ResIds.spotlight_info_overlay);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SpotlightViewHolder holder;
        // A null result means no pooled view is available. Only then is the layout inflated and
        // given its one-time styling; a reused view takes its holder from its tag.
        View view = viewRecycler.obtain(SpotlightViewHolder.class, View.class);
        if (view == null) {
            view = inflater.inflate(Layouts.spotlight_item, container, false);
            holder = new SpotlightViewHolder(view);
            // Text sizes are in sp, so they follow the user's font scale.
            holder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);

            int rightMargin = context.getResources().getDimensionPixelSize(Dimens2.spotlight_title_margin);
            // The title gets an 8dp top margin, and the same dimension is used for its left and
            // right margins.
            int topOfTittleTextMargin = DisplayUtils.dpToPx(8, context);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
            params.setMargins(rightMargin, topOfTittleTextMargin, rightMargin, 0);
            holder.title.setLayoutParams(params);
            holder.title.setTypeface(FlipboardManager.getInstance().getBoldSerifTypeface());
            holder.image.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.image.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setTag(holder);
        } else {
            holder = (SpotlightViewHolder) view.getTag();
        }
        // This binding runs for both new and recycled views. Each field is set every time so no
        // data from the previous section remains.
        final ConfigSection section = sections.get(position);
        holder.subtitle.setText(section.subhead);
        holder.title.setText(section.getTitle());
        // The overlay is visible when the section's brick shows either the author or the title.
        holder.infoOverlay.setVisibility((section.brick.showAuthor || section.brick.showTitle) ? View.VISIBLE : View.GONE);
        ImageLoader.createBuilder(context)
                .load(section.brick.getImageURL())
                .centerCrop()
                .placeholder(Drawables.image_placeholder)
                .into(holder.image);
        // The listener captures this position's section. Rebinding a recycled view replaces it.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SectionLauncher.createFromDrawerItem(section).openWithExtras(context, "spotlight", null, null);
            }
        });
        holder.image.setTag(section);
        holder.videoIndicator.setVisibility(section.videoIcon ? View.VISIBLE : View.GONE);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

}
