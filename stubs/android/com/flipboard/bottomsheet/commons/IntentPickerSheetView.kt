// Stand-in for the bottom-sheet library's intent picker: a sheet view that lists the activities
// that can take an intent (plus the caller's own extra targets, "mixins"), each with its icon and
// label, under a title. The caller's filter drops targets, its sort method orders them, and a tap
// on one hands it to the caller's listener. The list is built when the view is attached.
package com.flipboard.bottomsheet.commons

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes

class IntentPickerSheetView(
	context: Context,
	private val intent: Intent,
	@StringRes titleRes: Int,
	private val listener: OnIntentPickedListener
) : LinearLayout(context) {

	fun interface OnIntentPickedListener {
		fun onIntentPicked(activityInfo: ActivityInfo)
	}

	fun interface Filter {
		fun include(info: ActivityInfo): Boolean
	}

	/** One target: an activity that takes the intent, or a mixin; [tag] is the caller's own. */
	class ActivityInfo(val icon: Drawable?, val label: String, val componentName: ComponentName) {
		var tag: Any? = null

		/** The picker's intent sent to this target. */
		fun getConcreteIntent(intent: Intent): Intent = Intent(intent).setComponent(componentName)
	}

	private var filter: Filter? = null
	private var mixins: List<ActivityInfo> = emptyList()
	private var sortMethod: Comparator<ActivityInfo>? = null
	private val padding = dp(16)
	private val targetList = LinearLayout(context).apply { orientation = VERTICAL }

	init {
		orientation = VERTICAL
		setBackgroundColor(themeColor(android.R.attr.colorBackground, Color.WHITE))
		addView(TextView(context).apply {
			setText(titleRes)
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
			setPadding(padding, padding, padding, padding / 2)
		})
		addView(ScrollView(context).apply { addView(targetList) })
	}

	fun setFilter(filter: Filter) {
		this.filter = filter
	}

	fun setMixins(mixins: List<ActivityInfo>) {
		this.mixins = ArrayList(mixins)
	}

	fun setSortMethod(sortMethod: Comparator<ActivityInfo>) {
		this.sortMethod = sortMethod
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		showTargets()
	}

	private fun showTargets() {
		val packageManager = context.packageManager
		val targets = ArrayList<ActivityInfo>()
		for (resolveInfo in packageManager.queryIntentActivities(intent, 0)) {
			val activity = resolveInfo.activityInfo
			val info = ActivityInfo(
				resolveInfo.loadIcon(packageManager),
				resolveInfo.loadLabel(packageManager).toString(),
				ComponentName(activity.packageName, activity.name)
			)
			if (filter?.include(info) != false) {
				targets.add(info)
			}
		}
		targets.addAll(mixins)
		sortMethod?.let { targets.sortWith(it) }

		targetList.removeAllViews()
		val iconSize = dp(40)
		for (target in targets) {
			targetList.addView(TextView(context).apply {
				text = target.label
				gravity = Gravity.CENTER_VERTICAL
				compoundDrawablePadding = padding
				setPadding(padding, padding / 2, padding, padding / 2)
				target.icon?.mutate()?.let {
					it.setBounds(0, 0, iconSize, iconSize)
					setCompoundDrawablesRelative(it, null, null, null)
				}
				setOnClickListener { listener.onIntentPicked(target) }
			})
		}
	}

	private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

	private fun themeColor(attr: Int, fallback: Int): Int {
		val value = TypedValue()
		return if (context.theme.resolveAttribute(attr, value, true) &&
			value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
		) value.data else fallback
	}
}
