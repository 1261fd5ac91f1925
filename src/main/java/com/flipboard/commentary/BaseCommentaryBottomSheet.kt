package com.flipboard.commentary

import androidx.fragment.app.DialogFragment

/** The dialog fragment the commentary sheet is shown in. */
abstract class BaseCommentaryBottomSheet : DialogFragment()
