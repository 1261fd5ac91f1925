package com.flipboard.mentions

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import mentions.Mention
import mentions.MentionText
import mentions.MentionsRepository

/**
 * The text being written with its mentions, and the people that can be mentioned while an "@" word
 * is typed at its end. Text fields change mentionText in place as the user types and report it
 * through onTextChanged or setMentioning; a picked suggestion replaces the "@" word with the
 * mention.
 */
class MentionsViewModel(private val repository: MentionsRepository) : ViewModel() {

    var mentionText: MentionText by mutableStateOf(MentionText())
        private set

    private val suggestions = MutableStateFlow<List<Mention>>(emptyList())

    /** The people matching the "@" word being typed; empty while no mention is typed. */
    val mentionSuggestions: StateFlow<List<Mention>> = suggestions.asStateFlow()

    private val mentionsInText = MutableStateFlow<List<Mention>>(emptyList())

    /** The people the current text mentions. */
    val currentMentions: StateFlow<List<Mention>> = mentionsInText.asStateFlow()

    private var serviceId: String = SERVICE_FLIPBOARD
    private var itemId: String? = null
    private var searchJob: Job? = null

    /** Starts a new text for the comments of the item. */
    fun setup(itemId: String) {
        if (this.itemId == itemId) return
        this.itemId = itemId
        resetMentionText()
    }

    /** Sets the service whose people the text can mention. */
    fun requestMentions(serviceId: String) {
        this.serviceId = serviceId
        searchJob?.cancel()
        suggestions.value = emptyList()
    }

    /** Only the app's own service knows its people; other services' texts take no mentions. */
    fun shouldShowAddCaptionButton(): Boolean = serviceId == SERVICE_FLIPBOARD

    fun onTextChanged(text: String) {
        mentionText.text = text
        mentionsInText.value = mentionText.mentions.toList()
        updateSuggestions(mentionText.mentionQueryAt(text.length))
    }

    /** Reported by mention text fields: whether the user is typing an "@" word. */
    fun setMentioning(mentioning: Boolean) {
        mentionsInText.value = mentionText.mentions.toList()
        updateSuggestions(if (mentioning) mentionText.mentionQueryAt(mentionText.text.length) else null)
    }

    fun onMentionSelected(mention: Mention) {
        updateMentionText(mentionText.withMention(mention))
    }

    fun updateMentionText(text: MentionText) {
        mentionText = text
        mentionsInText.value = text.mentions.toList()
        updateSuggestions(null)
    }

    fun resetMentionText() {
        updateMentionText(MentionText())
    }

    private fun updateSuggestions(query: String?) {
        searchJob?.cancel()
        if (query.isNullOrEmpty() || !shouldShowAddCaptionButton()) {
            suggestions.value = emptyList()
            return
        }
        searchJob = viewModelScope.launch {
            // A failed search shows no suggestions; typing on searches again
            suggestions.value = try {
                repository.searchMentions(query)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                emptyList()
            }
        }
    }

    private companion object {
        const val SERVICE_FLIPBOARD = "flipboard"
    }
}
