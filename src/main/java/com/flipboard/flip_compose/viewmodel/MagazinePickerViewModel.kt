package com.flipboard.flip_compose.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import api.Service
import com.flipboard.data.models.Magazine
import config.RemoteConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import user.MagazineStore

/**
 * The magazines the user can flip into (their own, then those they contribute to), filtered by the
 * search query and sorted, and the one picked.
 */
class MagazinePickerViewModel(
    private val service: Service,
    private val allMagazineList: () -> List<Magazine>,
    private val magazineList: () -> List<Magazine>,
    private val magazineStore: MagazineStore,
    private val remoteConfig: RemoteConfig,
) : ViewModel() {

    enum class SortType {
        /** As the user ordered them, the own magazines first. */
        MY_ORDER,
        /** The newest first; the sources list magazines oldest first. */
        MOST_RECENT,
        A_TO_Z,
        Z_TO_A,
    }

    var sortType: SortType by mutableStateOf(SortType.MY_ORDER)
        private set

    private var query: String = ""
    private var magazines: List<Magazine> = emptyList()

    private val shown = MutableStateFlow<List<Magazine>>(emptyList())

    /** The magazines to show, filtered by the query and sorted by the sort type. */
    val magazinesState: StateFlow<List<Magazine>> = shown.asStateFlow()

    private val selectedIds = MutableStateFlow<List<String>>(emptyList())

    /** The ids of the magazines picked (the picker checks these). */
    val magazineTitleState: StateFlow<List<String>> = selectedIds.asStateFlow()
    val selectedMagazineIds: StateFlow<List<String>> = selectedIds.asStateFlow()

    private val selected = MutableStateFlow<Magazine?>(null)
    val selectedMagazine: StateFlow<Magazine?> = selected.asStateFlow()

    private val sectionIds = MutableStateFlow<List<String>>(emptyList())

    /** The remote ids of the picked magazines' sections. */
    val selectedSectionIds: StateFlow<List<String>> = sectionIds.asStateFlow()

    private var preselectedId: String? = null

    init {
        updateAndGetMagazines()
    }

    fun updateSearchQuery(query: String) {
        this.query = query
        publish()
    }

    fun updateMagazineSortType(type: SortType) {
        sortType = type
        publish()
    }

    /** Marks the magazine picked in advance, once the magazines are there. */
    fun setSelectedMagazineIdentifier(id: String?) {
        preselectedId = id
        magazines.firstOrNull { it.id == id }?.let { select(it) }
    }

    /** Picks the magazine with this id or title. */
    fun loadMagazine(identifier: String) {
        magazines.firstOrNull { it.id == identifier || it.title == identifier }?.let { select(it) }
    }

    /** Reads the user's magazines again (after one was made) and returns them. */
    fun updateAndGetMagazines(): List<Magazine> {
        magazines = (allMagazineList() + magazineList()).distinctBy { it.id }
        preselectedId?.let { id -> magazines.firstOrNull { it.id == id }?.let { select(it) } }
        publish()
        return magazines
    }

    private fun select(magazine: Magazine) {
        selected.value = magazine
        selectedIds.value = listOf(magazine.id)
        sectionIds.value = listOf(magazine.id)
    }

    private fun publish() {
        val matching = if (query.isBlank()) magazines else magazines.filter { it.title.contains(query.trim(), ignoreCase = true) }
        shown.value = when (sortType) {
            SortType.MY_ORDER -> matching
            SortType.MOST_RECENT -> matching.reversed()
            SortType.A_TO_Z -> matching.sortedBy { it.title.lowercase() }
            SortType.Z_TO_A -> matching.sortedByDescending { it.title.lowercase() }
        }
    }
}
