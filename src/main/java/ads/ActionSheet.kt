package ads

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import flipboard.gui.section.AttributionBadgeView
import kotlin.math.roundToInt

/** One choice of an [ActionSheet]. */
class ActionSheetItem(val text: CharSequence, val badgeType: AttributionBadgeView.AttributionType?) {
    var isChecked: Boolean = false
}

/**
 * A sheet of choices that slides up from the bottom of the screen: an optional title and header
 * text, the items (text with an icon, a checkable choice, or a view of the caller's), a progress
 * bar while something loads, and a Done button when a done listener is set. Tapping an item runs
 * its action and, unless told otherwise, closes the sheet.
 */
class ActionSheet private constructor(private val context: Context) {

    private val dialog = BottomSheetDialog(context)
    private val titleView = textView(18f, Typeface.BOLD).apply { visibility = View.GONE }
    private val headerView = textView(14f, Typeface.NORMAL).apply { visibility = View.GONE }
    private val items = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val progress = ProgressBar(context).apply { visibility = View.GONE }
    private val doneButton = textView(16f, Typeface.BOLD).apply {
        visibility = View.GONE
        gravity = Gravity.END
        setText(android.R.string.ok)
        background = selectableBackground()
    }
    private var onCancel: (() -> Unit)? = null
    private var onDismiss: (() -> Unit)? = null
    private val checkableItems = mutableListOf<ActionSheetItem>()

    init {
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleView)
            addView(headerView)
            addView(items)
            addView(progress, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_HORIZONTAL })
            addView(doneButton)
        }
        dialog.setContentView(ScrollView(context).apply { addView(content) })
        dialog.setOnCancelListener { onCancel?.invoke() }
        dialog.setOnDismissListener { onDismiss?.invoke() }
    }

    fun setTitle(@StringRes titleResId: Int) {
        titleView.setText(titleResId)
        titleView.visibility = View.VISIBLE
    }

    fun setHeaderText(text: CharSequence) {
        headerView.text = text
        headerView.visibility = View.VISIBLE
    }

    /** Adds a choice with the text [textResId] and, when given, the icon [iconResId] tinted with [iconTintResId]. */
    fun addItem(
        @StringRes textResId: Int,
        @DrawableRes iconResId: Int = 0,
        iconTintResId: Int = 0,
        badgeType: AttributionBadgeView.AttributionType? = null,
        dismissOnClick: Boolean = true,
        onClick: (ActionSheetItem) -> Unit
    ): ActionSheetItem {
        val icon = if (iconResId != 0) ContextCompat.getDrawable(context, iconResId)?.mutate() else null
        if (icon != null && iconTintResId != 0) DrawableCompat.setTint(icon, ContextCompat.getColor(context, iconTintResId))
        return addTextItem(context.getText(textResId), icon, badgeType, dismissOnClick, onClick)
    }

    /** Adds a choice that shows whether it is selected ([isChecked]); tapping it selects it and keeps the sheet open. */
    fun addItem(@StringRes selection: Int, isChecked: Boolean, callback: (ActionSheetItem) -> Unit): ActionSheetItem {
        val item = ActionSheetItem(context.getText(selection), null).also { it.isChecked = isChecked }
        val row = CheckedTextView(context).apply {
            style(this, 16f, Typeface.NORMAL)
            text = item.text
            this.isChecked = isChecked
            setCheckMarkDrawable(checkMarkResource())
            background = selectableBackground()
        }
        row.setOnClickListener {
            for (i in 0 until items.childCount) (items.getChildAt(i) as? CheckedTextView)?.isChecked = false
            checkableItems.forEach { it.isChecked = false }
            row.isChecked = true
            item.isChecked = true
            callback(item)
        }
        checkableItems.add(item)
        items.addView(row)
        return item
    }

    /** Adds a choice with the text [text] and, when given, the icon [iconDrawable]. */
    fun addTextItem(
        text: CharSequence,
        iconDrawable: Drawable? = null,
        badgeType: AttributionBadgeView.AttributionType? = null,
        dismissOnClick: Boolean = true,
        onClick: (ActionSheetItem) -> Unit
    ): ActionSheetItem {
        val item = ActionSheetItem(text, badgeType)
        val row = textView(16f, Typeface.NORMAL).apply {
            this.text = text
            setCompoundDrawablesRelativeWithIntrinsicBounds(iconDrawable, null, null, null)
            compoundDrawablePadding = dp(16)
            background = selectableBackground()
        }
        row.setOnClickListener {
            onClick(item)
            if (dismissOnClick) dismiss()
        }
        items.addView(row)
        return item
    }

    /** A view made from [layoutResId], laid out for this sheet but not added to it (see [addCustomView]). */
    fun inflateCustomView(@LayoutRes layoutResId: Int): View = LayoutInflater.from(context).inflate(layoutResId, items, false)

    fun addCustomView(view: View) {
        items.addView(view)
    }

    /** Shows the progress bar in place of the choices while [loading]. */
    fun setLoading(loading: Boolean) {
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        items.visibility = if (loading) View.GONE else View.VISIBLE
    }

    /** Shows the Done button, which runs [listener]. */
    fun setOnDoneClickListener(listener: (ActionSheet) -> Unit) {
        doneButton.visibility = View.VISIBLE
        doneButton.setOnClickListener { listener(this) }
    }

    /** [listener] runs when the user closes the sheet without choosing (back, or a tap outside). */
    fun setOnCancelListener(listener: () -> Unit) {
        onCancel = listener
    }

    /** [listener] runs whenever the sheet closes. */
    fun setOnDismissListener(listener: () -> Unit) {
        onDismiss = listener
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    private fun textView(sizeSp: Float, style: Int) = TextView(context).also { style(it, sizeSp, style) }

    private fun style(view: TextView, sizeSp: Float, style: Int) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        view.setTypeface(view.typeface, style)
        view.gravity = Gravity.CENTER_VERTICAL or Gravity.START
        view.minHeight = dp(48)
        view.setPadding(dp(16), dp(8), dp(16), dp(8))
    }

    private fun checkMarkResource(): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(android.R.attr.listChoiceIndicatorSingle, value, true)
        return value.resourceId
    }

    private fun selectableBackground(): Drawable? {
        val value = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        return if (value.resourceId != 0) ContextCompat.getDrawable(context, value.resourceId) else null
    }

    private fun dp(value: Int): Int = (value * context.resources.displayMetrics.density).roundToInt()

    companion object {
        @JvmStatic
        fun create(context: Context): ActionSheet = ActionSheet(context)
    }
}
