package com.flipboard.commentary

import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.di.AppComponents

/**
 * The dialog fragment the commentary sheet is shown in. Once attached, the fragment component sets
 * the sheet's injected fields, and its view models come from the component's factory.
 */
abstract class BaseCommentaryBottomSheet : DialogFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (this is CommentaryComposeBottomSheet) {
            AppComponents.fragmentComponent(this).injectCommentaryEntry(this)
        }
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppComponents.viewModelFactory(this, super.defaultViewModelProviderFactory)
}
