package mentions

import api.Service
import com.flipboard.mentions.MentionsViewModel
import flipboard.service.FlipboardManager

/** Provides the mentions repository to the app component. */
object MentionsRepositoryFactory {
    /** The repository searches through the app's API client. */
    @JvmStatic
    fun provideMentionsRepository(service: Service): MentionsRepository =
        MentionsRepository { FlipboardManager.instance.flipboardApi.client }
}

/** The key the mentions view model is registered under: its class name. */
object MentionsViewModelKey {
    @JvmStatic
    fun provide(): String = MentionsViewModel::class.java.name
}
