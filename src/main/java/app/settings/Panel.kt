package app.settings

import androidx.fragment.app.Fragment
import storage.ContentStore

/** A settings panel; the fragment component injects the content store it reads. */
class Panel : Fragment() {
    lateinit var contentStore: ContentStore
}
