package flipboard.app

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

/** What the tests of Compose screens do as a user: read the shown texts, tap a text. */
object ComposeScreens {

    /** The texts of the Compose content under [root], top to bottom. */
    fun texts(root: View): List<String> = nodes(root).flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }

    /** The content descriptions (an image's, a person's picture's) of the Compose content under [root]. */
    fun descriptions(root: View): List<String> = nodes(root).flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }

    /** Taps (with [long], presses long) the Compose element showing [text] or an icon it describes (or the nearest clickable one holding it). */
    fun tap(root: View, text: String, long: Boolean = false) {
        val node = nodes(root).firstOrNull { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            ?: nodes(root).firstOrNull { node -> text in node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
            ?: throw AssertionError("no $text in ${texts(root)}")
        val click = if (long) SemanticsActions.OnLongClick else SemanticsActions.OnClick
        var clickable: SemanticsNode? = node
        while (clickable != null && clickable.config.getOrNull(click) == null) clickable = clickable.parent
        val action = clickable?.config?.getOrNull(click)?.action ?: throw AssertionError("$text can't be tapped")
        action()
    }

    /** Types [text] into the Compose text field under [root]. */
    fun type(root: View, text: String) {
        val field = nodes(root).firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null } ?: throw AssertionError("no text field in ${texts(root)}")
        field.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
    }

    /** The colour the Compose text [text] under [root] is drawn in. */
    fun textColor(root: View, text: String): Int {
        val node = nodes(root).first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        val layouts = ArrayList<TextLayoutResult>().also { node.config[SemanticsActions.GetTextLayoutResult].action!!(it) }
        return layouts.single().layoutInput.style.color.toArgb()
    }

    @OptIn(ExperimentalComposeUiApi::class)
    private fun nodes(root: View): List<SemanticsNode> {
        val roots = ArrayList<RootForTest>()
        fun walk(view: View) {
            if (view is RootForTest) roots += view
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(root)
        // Robolectric draws no frames, in which Compose lays out what changed since the view's last layout.
        roots.forEach { it.measureAndLayoutForTest() }
        return roots.flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
}
