package factories

import app.dialog.builder.LifecycleDialogBuilder

object ViewModelFactories {
    /** The factory maker of an activity or fragment component: its view model keys and builder. */
    @JvmStatic
    fun create(keys: Set<String>, builder: LifecycleDialogBuilder): ViewModelFactory.Builder = ViewModelFactory.Builder(keys, builder)
}
