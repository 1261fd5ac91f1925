package com.flipboard.mentions

import flipboard.model.SearchResultCategory
import flipboard.model.SearchResultItem
import flipboard.model.SearchResultStream
import flipboard.service.FlapApi
import io.reactivex.rxjava3.core.Observable
import java.lang.reflect.Proxy
import mentions.MentionsRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MentionsViewModelTest {

    /** A server whose section search finds a person and a magazine for any query. */
    private val api = Proxy.newProxyInstance(FlapApi::class.java.classLoader, arrayOf(FlapApi::class.java)) { _, method, _ ->
        require(method.name == "searchSections") { method.name }
        Observable.just(SearchResultStream().apply {
            stream = listOf(SearchResultCategory().apply {
                searchResultItems = listOf(
                    SearchResultItem().apply { remoteid = "flipboard/user/1"; title = "Ann Lee"; feedType = "profile" },
                    SearchResultItem().apply { remoteid = "flipboard/magazine/2"; title = "Anime"; feedType = "magazine" },
                )
            })
        })
    } as FlapApi

    private fun awaitSuggestions(vm: MentionsViewModel) {
        val end = System.currentTimeMillis() + 5_000
        while (vm.mentionSuggestions.value.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    @Test
    fun typingAnAtWordSuggestsPeopleAndPickingOneMentionsThem() {
        val vm = MentionsViewModel(MentionsRepository { api })
        vm.onTextChanged("hi @an")
        awaitSuggestions(vm)
        assertEquals(listOf("Ann Lee"), vm.mentionSuggestions.value.map { it.displayName })

        vm.onMentionSelected(vm.mentionSuggestions.value.single())
        assertEquals("hi @Ann Lee ", vm.mentionText.text)
        assertEquals(listOf("flipboard/user/1"), vm.currentMentions.value.map { it.remoteId })
        assertTrue(vm.mentionSuggestions.value.isEmpty())
    }
}
