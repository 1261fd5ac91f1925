package flipboard.gui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import flipboard.model.Metric
import res.R
import java.text.NumberFormat

/**
 * Row of counts (articles, magazines, followers...), each a value over its label. A tap reports
 * the metric's type; the metrics the selectable rule accepts can be shown as selected.
 */
class MetricBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val cells = LinkedHashMap<String, Cell>()
    private var isSelectable: (String) -> Boolean = { false }
    private var onMetricClick: ((String) -> Unit)? = null
    private var selectedTextColor = ContextCompat.getColor(context, R.color.text_primary)
    private var unselectedTextColor = ContextCompat.getColor(context, R.color.text_secondary)

    /**
     * The type of the metric shown as selected, or null. Only a selectable metric that is in the
     * bar can be selected.
     */
    var selectedMetric: String? = null
        set(type) {
            field = if (type != null && cells.containsKey(type) && isSelectable(type)) type else null
            updateColors()
        }

    init {
        orientation = HORIZONTAL
    }

    fun setUnselectedTextColor(color: Int) {
        unselectedTextColor = color
        updateColors()
    }

    fun setOnMetricClickListener(listener: (metricType: String) -> Unit) {
        onMetricClick = listener
    }

    /**
     * Replaces the metrics shown, in the order given.
     */
    fun setMetrics(metrics: List<Metric>, isSelectable: (metricType: String) -> Boolean) {
        this.isSelectable = isSelectable
        removeAllViews()
        cells.clear()
        val selected = selectedMetric
        metrics.forEach { addMetric(it) }
        selectedMetric = selected
    }

    fun addMetric(metric: Metric) {
        removeMetric(metric.type)
        val cell = Cell(metric.type)
        cells[metric.type] = cell
        addView(cell.view, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        cell.bind(metric.value, metric.displayName, metric.raw, false)
        updateColors()
    }

    fun removeMetric(metricType: String) {
        cells.remove(metricType)?.let { removeView(it.view) }
        if (selectedMetric == metricType) {
            selectedMetric = null
        }
    }

    /**
     * Shows the metric's value and label in the cell of its type. With hideWhenZero, a cell whose
     * raw count is 0 is hidden.
     */
    fun setMetric(metric: Metric, hideWhenZero: Boolean = false) {
        val cell = cells[metric.type] ?: return
        cell.bind(metric.value, metric.displayName.ifEmpty { cell.label.text.toString() }, metric.raw, hideWhenZero)
    }

    /**
     * Shows a locally known count in the cell of that type, keeping its label.
     */
    fun setCount(metricType: String, count: Int, hideWhenZero: Boolean = false) {
        val cell = cells[metricType] ?: return
        cell.bind(formatCount(count), cell.label.text.toString(), count, hideWhenZero)
    }

    private fun updateColors() {
        for ((type, cell) in cells) {
            val color = if (type == selectedMetric) selectedTextColor else unselectedTextColor
            cell.value.setTextColor(color)
            cell.label.setTextColor(color)
        }
    }

    private inner class Cell(val type: String) {
        val value = TextView(context).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            setTypeface(typeface, Typeface.BOLD)
        }
        val label = TextView(context).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val view = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(value)
            addView(label)
            setOnClickListener { onMetricClick?.invoke(type) }
        }

        fun bind(valueText: String, labelText: String, raw: Int, hideWhenZero: Boolean) {
            value.text = valueText
            label.text = labelText
            view.visibility = if (hideWhenZero && raw == 0) GONE else VISIBLE
        }
    }

    companion object {
        /**
         * A count as shown in the bar, grouped by the locale's separators (1234 -> "1,234" in
         * English).
         */
        fun formatCount(count: Int): String = NumberFormat.getIntegerInstance().format(count.toLong())
    }
}
