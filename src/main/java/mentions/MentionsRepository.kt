package mentions

import flipboard.model.SearchResultItem
import flipboard.service.FlapApi
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Finds the people a text can mention: the profile sections the server's section search returns
 * for what was typed after the "@".
 */
class MentionsRepository(private val api: () -> FlapApi) {

    /** The people whose name matches the query; empty for a blank query. */
    suspend fun searchMentions(query: String): List<Mention> {
        if (query.isBlank()) return emptyList()
        return withContext(Dispatchers.IO) {
            val result = api().searchSections(query, null)
                .subscribeOn(Schedulers.io())
                .blockingFirst()
            result.stream.orEmpty()
                .flatMap { it.searchResultItems.orEmpty() }
                .filter { it.feedType == FEED_TYPE_PROFILE }
                .mapNotNull { it.toMention() }
                .distinctBy { it.remoteId }
        }
    }

    private fun SearchResultItem.toMention(): Mention? {
        val id = remoteid ?: return null
        return Mention(remoteId = id, displayName = title ?: return null, username = username, userId = userid, imageUrl = imageURL)
    }

    private companion object {
        const val FEED_TYPE_PROFILE = "profile"
    }
}
