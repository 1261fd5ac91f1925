package visibility

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActiveStateNotifierTest {
    private class StateView(context: Context) : View(context), ActiveStateNotifier.Listener {
        val states = ArrayList<Boolean>()
        override fun onActiveStateChanged(active: Boolean) {
            states += active
        }
    }

    @Test
    fun viewsDeepInTheTreeHearTheScreensState() {
        val context: Context = RuntimeEnvironment.getApplication()
        val listener = StateView(context)
        val root = FrameLayout(context).apply { addView(FrameLayout(context).apply { addView(listener) }) }
        ActiveStateNotifier.dispatch(root, true)
        ActiveStateNotifier.dispatch(root, false)
        assertEquals(listOf(true, false), listener.states)
    }
}
