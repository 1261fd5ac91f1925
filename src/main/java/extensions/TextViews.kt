package extensions

import android.widget.TextView
import app.util.setTextOrHide

/** Sets [text] on [view] and hides the view when the text is null or blank. */
fun setTextOrHide(view: TextView, text: CharSequence?) = view.setTextOrHide(text)
