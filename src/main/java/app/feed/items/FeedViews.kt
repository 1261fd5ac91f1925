package app.feed.items

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.resolveAttrData
import res.Colors

/*
 * Plain views of the rows that have no layout of their own, built in code.
 */

internal fun Context.dp(value: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

/** A full-width vertical column with the feed's side padding. */
internal fun column(context: Context): LinearLayout = LinearLayout(context).apply {
    orientation = LinearLayout.VERTICAL
    val padding = context.dp(16)
    setPadding(padding, padding / 2, padding, padding / 2)
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

/** A text in the theme's primary text colour, [sizeSp] large. */
internal fun text(context: Context, sizeSp: Float, bold: Boolean = false): TextView = TextView(context).apply {
    setTextColor(context.resolveAttrData(Colors.textPrimary))
    setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    if (bold) setTypeface(typeface, android.graphics.Typeface.BOLD)
}

/** A picture [heightDp] high, cropped to fill the width. */
internal fun picture(context: Context, heightDp: Int): ImageView = ImageView(context).apply {
    scaleType = ImageView.ScaleType.CENTER_CROP
    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dp(heightDp))
}

internal fun View.showIf(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
