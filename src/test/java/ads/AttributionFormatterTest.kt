package ads

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AttributionFormatterTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun sourceAndAuthorAreJoinedWithoutRepeatingAName() {
        assertEquals("The Daily \u2022 Jane Doe", AttributionFormatter.format(context, "The Daily", "Jane Doe"))
        assertEquals("The Daily", AttributionFormatter.format(context, "The Daily", "The Daily"))
        assertEquals("Jane Doe", AttributionFormatter.format(context, null, "Jane Doe"))
        assertEquals("", AttributionFormatter.format(context, " ", null))
    }
}
