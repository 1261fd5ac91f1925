package app.settings

import androidx.fragment.app.Fragment
import storage.ContentStore

/** The settings sidebar; the fragment component injects the content store it reads. */
class Sidebar : Fragment() {
    lateinit var contentStore: ContentStore
}
