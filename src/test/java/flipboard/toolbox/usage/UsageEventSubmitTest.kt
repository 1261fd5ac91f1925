package flipboard.toolbox.usage

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import app.json.JsonReaders
import json.ItemDebugger
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UsageEventSubmitTest {

    private val gson = Gson()
    private val context = RuntimeEnvironment.getApplication()

    /** The usage host: records each request body and answers with [status]. */
    private class Host(val status: Int) {
        val bodies = CopyOnWriteArrayList<String>()
        val client: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
            val buffer = Buffer()
            chain.request().body!!.writeTo(buffer)
            bodies.add(buffer.readUtf8())
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(status).message("")
                .body("{}".toResponseBody("application/json".toMediaType())).build()
        }.build()
    }

    /** What the manager hands on: to analytics, as errors, and as sent batches. */
    private class Outcome {
        val analytics = CopyOnWriteArrayList<UsageEvent>()
        val errors = CopyOnWriteArrayList<Throwable>()
        val sent = CopyOnWriteArrayList<List<UsageEvent>>()
        val done = CountDownLatch(1)
    }

    private inner class Manager(client: OkHttpClient, val outcome: Outcome = Outcome()) : UsageManager(
        context, client, { outcome.analytics.add(it) }, { error, _ -> outcome.errors.add(error); outcome.done.countDown() }
    ) {
        val analytics get() = outcome.analytics
        val errors get() = outcome.errors
        val sent get() = outcome.sent
        val done get() = outcome.done

        override fun getNetwork() = "wifi"
        override fun getNetworkOperatorName(): String? = null
        override fun getActivatedVersion() = "1.0"
        override fun getRunningExperiments(): Any? = null
        override fun getVariant(): String? = null
        override fun getSessionId() = "24-001-01"
        override fun getContentGuideEdition() = "en_US"
        override fun getProductType() = UsageEvent.ProductType.android
        override fun getAppMode(): Any? = null
        override fun getVersion() = "4.3.10.5358"
        override fun isInDarkTheme() = false
        override fun getReferringCampaign(): String? = null
        override fun getFromBriefing(): Boolean? = null
        override fun getUdid() = "device-1"
        override fun getUserId() = 42L
        override fun getUsageUrl() = "https://usage.test/v2"
        override fun onUsageEventsSent(usageEvents: List<UsageEvent>) {
            sent.add(usageEvents)
            done.countDown()
        }

        override fun serialize(usageEvent: Any): String = gson.toJson(usageEvent)
        override fun serialize(usageEvent: Any, outputStream: OutputStream) {
            outputStream.write(gson.toJson(usageEvent).toByteArray())
        }

        // One JSON object after another, as the app's usage manager reads its cache.
        override fun readValues(inputStream: InputStream): List<UsageEvent> =
            JsonReaders.readAll(ItemDebugger.fromJsonStreaming(inputStream, UsageEvent::class.java))
    }

    private fun cacheFile() = context.filesDir.resolve("usage_events.json")

    @Test
    fun submittedEventGoesToTheUsageHostWithTheSharedData() {
        cacheFile().delete()
        val host = Host(200)
        val manager = Manager(host.client)

        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, "auth/x")
            .set(UsageEvent.CommonEventData.nav_from, null)
            .submit(true)

        assertTrue(manager.done.await(10, TimeUnit.SECONDS))
        assertEquals(1, host.bodies.size)
        val sent = gson.fromJson<List<Map<String, Any>>>(host.bodies[0], object : TypeToken<List<Map<String, Any>>>() {}.type)
        assertEquals(1, sent.size)
        assertEquals("section", sent[0]["event_category"])
        assertEquals("enter", sent[0]["event_action"])
        // A null detail is left out; the shared data comes from the manager.
        assertEquals(mapOf("section_id" to "auth/x"), sent[0]["event_data"])
        @Suppress("UNCHECKED_CAST")
        val properties = sent[0]["properties"] as Map<String, Any>
        assertEquals("device-1", properties["udid"])
        assertEquals("24-001-01", properties["session_id"])
        assertEquals("android", properties["prod_type"])
        // The analytics side gets every submitted event, and the cache is empty once sent.
        assertEquals(1, manager.analytics.size)
        assertEquals(1, manager.sent.single().size)
        assertFalse(cacheFile().exists())
    }

    @Test
    fun eventsStayCachedWhenTheUsageHostFails() {
        cacheFile().delete()
        val host = Host(500)
        val manager = Manager(host.client)

        UsageEvent.create(UsageEvent.EventAction.like, UsageEvent.EventCategory.item).submit(true)

        assertTrue(manager.done.await(10, TimeUnit.SECONDS))
        assertEquals(1, manager.errors.size)
        assertTrue(manager.sent.isEmpty())
        val cached = cacheFile().inputStream().use { manager.readValues(it) }
        assertEquals(listOf(UsageEvent.EventAction.like), cached.map { it.event_action })
    }

    @Test
    fun eventsAddedWhileABatchIsSentStayCachedAndReadable() {
        cacheFile().delete()
        var manager: Manager? = null
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            // Another event arrives while the batch is on its way.
            manager!!.addToCache(listOf(UsageEvent.create(UsageEvent.EventAction.share, UsageEvent.EventCategory.item)))
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("")
                .body("{}".toResponseBody("application/json".toMediaType())).build()
        }.build()
        manager = Manager(client)

        UsageEvent.create(UsageEvent.EventAction.like, UsageEvent.EventCategory.item).submit(true)

        assertTrue(manager.done.await(10, TimeUnit.SECONDS))
        assertEquals(listOf(UsageEvent.EventAction.like), manager.sent.single().map { it.event_action })
        val cached = cacheFile().inputStream().use { manager.readValues(it) }
        assertEquals(listOf(UsageEvent.EventAction.share), cached.map { it.event_action })
    }

    @Test
    fun versionStringMarksBetaAndDebugBuilds() {
        assertEquals("4.3.10.5358", UsageManager.constructAppVersionString("4.3.10", 5358, false, false))
        assertEquals("3.4.3.3184-beta-debug", UsageManager.constructAppVersionString("3.4.3", 3184, true, true))
    }
}
