package flip.create.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.di.AppComponents
import theme.AppTheme

/**
 * A full-screen dialog whose content is Compose (dialogContent). Back goes to handleOnBackPressed,
 * which decides whether the dialog closes. Once attached, the fragment component sets the
 * dialog's injected fields, and its view models come from the component's factory.
 */
abstract class BaseDialogFragment : DialogFragment() {

    abstract val dialogContent: @Composable () -> Unit

    /** Returns true when it handled back; the dialog then stays unless it dismissed itself. */
    abstract fun handleOnBackPressed(): Boolean

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (this is CreateFlipDialog) {
            AppComponents.fragmentComponent(this).injectFeedFragmentEntry(this)
        }
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppComponents.viewModelFactory(this, super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_Light_NoActionBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = ComponentDialog(requireContext(), theme)
        dialog.onBackPressedDispatcher.addCallback(dialog, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!this@BaseDialogFragment.handleOnBackPressed()) dismiss()
            }
        })
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent { AppTheme { dialogContent() } }
        }
}
