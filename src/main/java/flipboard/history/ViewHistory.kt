package flipboard.history

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import flipboard.model.FeedItem
import flipboard.service.GlobalPrefs

/**
 * The items the user opened, newest first, kept in the user's preferences. Opening an item again
 * moves it to the top; only the latest [MAX_ENTRIES] are kept.
 */
object ViewHistory {
    /** One opened item, as the history list shows it. */
    class Entry(
        val id: String,
        val title: String?,
        val sourceURL: String?,
        val imageUrl: String?,
        val time: Long,
    )

    private const val PREF_KEY = "view_history"
    private const val MAX_ENTRIES = 100
    private val gson = Gson()
    private val listType = object : TypeToken<List<Entry>>() {}.type

    /**
     * Records that the user opened [item]. Items without an id are not kept.
     */
    @JvmStatic
    @Synchronized
    fun add(item: FeedItem) {
        val id = item.id ?: return
        val entry = Entry(id, item.getStrippedTitle() ?: item.title, item.getSourceURL(), item.image?.getSmallestAvailableUrl(), System.currentTimeMillis())
        val entries = (listOf(entry) + entries().filter { it.id != id }).take(MAX_ENTRIES)
        GlobalPrefs.getGlobalUserSharedPrefs().edit().putString(PREF_KEY, gson.toJson(entries)).apply()
    }

    /** The history, newest first. */
    @JvmStatic
    @Synchronized
    fun entries(): List<Entry> {
        val json = GlobalPrefs.getGlobalUserSharedPrefs().getString(PREF_KEY, null) ?: return emptyList()
        return gson.fromJson<List<Entry>>(json, listType) ?: emptyList()
    }

    @JvmStatic
    fun isEmpty(): Boolean = entries().isEmpty()
}
