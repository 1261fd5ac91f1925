package com.flipboard.flip_compose.viewmodel

import android.content.Context
import api.Service
import com.flipboard.data.models.Magazine
import config.RemoteConfig
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import user.MagazineStore
import user.UserStore

@RunWith(RobolectricTestRunner::class)
class MagazinePickerViewModelTest {

    private fun viewModel(own: List<Magazine>, contributed: List<Magazine>): MagazinePickerViewModel {
        val context = RuntimeEnvironment.getApplication()
        val service = Service(object : Service.Endpoints {
            override suspend fun verify(host: String): Response<ResponseBody> = error("not called")
        })
        val userStore = UserStore(context, context.getSharedPreferences("users", Context.MODE_PRIVATE)) {}
        return MagazinePickerViewModel(service, { own }, { contributed }, MagazineStore(userStore), RemoteConfig())
    }

    private val cats = Magazine("m1", "Cats")
    private val birds = Magazine("m2", "birds")
    private val art = Magazine("m3", "Art of cats")

    @Test
    fun theQueryFiltersByTitleAndTheSortTypeOrders() {
        val vm = viewModel(listOf(cats, birds), listOf(art))
        assertEquals(listOf("m1", "m2", "m3"), vm.magazinesState.value.map { it.id })

        vm.updateMagazineSortType(MagazinePickerViewModel.SortType.A_TO_Z)
        assertEquals(listOf("Art of cats", "birds", "Cats"), vm.magazinesState.value.map { it.title })

        vm.updateSearchQuery(" CATS")
        assertEquals(listOf("Art of cats", "Cats"), vm.magazinesState.value.map { it.title })

        vm.updateMagazineSortType(MagazinePickerViewModel.SortType.MOST_RECENT)
        assertEquals(listOf("m3", "m1"), vm.magazinesState.value.map { it.id })
    }

    @Test
    fun aMagazinePickedInAdvanceIsSelectedWithItsIds() {
        val vm = viewModel(listOf(cats, birds), emptyList())
        vm.setSelectedMagazineIdentifier("m2")
        assertEquals(birds, vm.selectedMagazine.value)
        assertEquals(listOf("m2"), vm.magazineTitleState.value)

        vm.loadMagazine("Cats")
        assertEquals(listOf("m1"), vm.selectedMagazineIds.value)
    }
}
