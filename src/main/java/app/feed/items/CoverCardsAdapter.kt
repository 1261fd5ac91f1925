/*
 * Feeds a sideways RecyclerView with one card for each CoverItemHolder, in list order.
 * onCreateViewHolder builds each card in code as a vertical LinearLayout holding an image, a title
 * and a publisher line, and keeps those views in a CardHolder. onBindViewHolder then fills them
 * from the entry at that position.
 */
package app.feed.items

import ads.SectionActions
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.setTextOrHide
import flipboard.util.ImageLoader

/**
 * Cards of a sideways carousel: one entry each, with its picture, title and publisher. Tapping a
 * card opens its entry.
 */
internal class CoverCardsAdapter(
    private val actionHandler: SectionActions,
    private val cards: List<CoverItemHolder>
) : RecyclerView.Adapter<CoverCardsAdapter.CardHolder>() {

    class CardHolder(val card: LinearLayout, val image: ImageView, val title: TextView, val publisher: TextView) :
        RecyclerView.ViewHolder(card)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        val context = parent.context
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Every card gets the same fixed width, while its height follows its content.
            layoutParams = RecyclerView.LayoutParams(context.dp(200), ViewGroup.LayoutParams.WRAP_CONTENT)
            val padding = context.dp(4)
            setPadding(padding, padding, padding, padding)
        }
        val image = picture(context, 120)
        val title = text(context, 14f, bold = true).apply { maxLines = 3 }
        val publisher = text(context, 12f).apply { maxLines = 1 }
        card.addView(image)
        card.addView(title)
        card.addView(publisher)
        return CardHolder(card, image, title, publisher)
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val cover = cards[position]
        val image = cover.image
        // Holders are reused for other positions, so the image's state is set again on every bind,
        // and a load starts only when the entry has a picture.
        holder.image.showIf(image != null)
        if (image != null) {
            ImageLoader.createBuilder(holder.card.context).withValidImage(image).into(holder.image)
        }
        holder.title.setTextOrHide(cover.title)
        holder.publisher.setTextOrHide(cover.publisherName)
        // The listener is set again on every bind, so a reused card opens the entry at its current
        // position.
        holder.card.setOnClickListener { actionHandler.onItemClicked(cover.item, it, "layout") }
    }

    override fun getItemCount(): Int = cards.size
}
