/*
 * Runs the telemetry use cases against an in-memory Room database and a local HTTP server under
 * Robolectric. In the collect path, RegisterCollectorUseCase records a collector and
 * LogEventUseCase stores an event as a pending row for it. CollectPendingEventsUseCase then clears
 * those rows, and purgeEvents removes them and logs what it cleared. In the receipt path,
 * postReceiptUseCase builds the receipt component with a token provider and points it through a
 * system property at a server the test starts. The server records each body and Authorization
 * header, or answers 401 until the refreshed token arrives.
 */
package co.rallaro.telemetry

import android.content.Context
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import co.rallaro.common.network.OauthTokenProvider
import co.rallaro.common.network.UserAgentBuilder
import co.rallaro.sdk.dimodules.SdkNetworkDependenciesModule
import co.rallaro.telemetry.collectors.receipts.PostReceiptUseCase
import co.rallaro.telemetry.collectors.receipts.PostReceiptUseCase.PostReceiptResult
import co.rallaro.telemetry.core.CollectPendingEventsUseCase
import co.rallaro.telemetry.core.LogEventUseCase
import co.rallaro.telemetry.core.RegisterCollectorUseCase
import co.rallaro.telemetry.core.TelemetryClassLoaderImpl
import co.rallaro.telemetry.data.TelemetryDatabase
import co.rallaro.telemetry.data.TelemetryRepositoryImpl
import com.sun.net.httpserver.HttpServer
import debug.DebugCollector
import event.Event
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import receipt.DaggerReceiptComponent
import timber.log.Timber

/**
 * Telemetry and receipts upload: events are stored in the Room database (its generated schema and
 * the DAOs' SQL must agree), handed to each registered collector and marked collected; a receipt
 * event is posted to the telemetry host.
 */
@RunWith(RobolectricTestRunner::class)
class TelemetryJobsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Set only by the receipt tests; tearDown stops it, and the null check covers tests that start
     * none.
     */
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        server?.stop(0)
        // postReceiptUseCase sets this property to the server's port, so it is cleared to keep it
        // from outliving the stopped server.
        System.clearProperty("proxy.telemetry.url")
    }

    @Test
    fun loggedEventIsCollectedByRegisteredCollector() = runBlocking {
        // A fresh in-memory database for each test, so no rows carry over; main-thread queries are
        // allowed because runBlocking runs the suspend calls on the test thread.
        val database = Room.inMemoryDatabaseBuilder(context, TelemetryDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        val repository = TelemetryRepositoryImpl(database)
        val classLoader = TelemetryClassLoaderImpl(context)

        RegisterCollectorUseCase(classLoader, repository).registerCollector(DebugCollector::class.java.name)
        // With exactly one collector registered, one logged event should give one pending row,
        // tagged with that collector's class name.
        val result = LogEventUseCase(repository)(Event.ProductEvent(name = "door-opened"))

        assertEquals(LogEventUseCase.LogResult.Success, result)
        val pending = repository.getPendingEvents()
        assertEquals(1, pending.size)
        assertEquals(DebugCollector::class.java.name, pending[0].collectorName)
        assertEquals("door-opened", (pending[0].event as Event.ProductEvent).name)

        // Collecting hands each pending row to its collector and marks it collected, so none stay
        // pending afterwards.
        CollectPendingEventsUseCase(repository, classLoader)()

        assertTrue(repository.getPendingEvents().isEmpty())
        database.close()
    }

    @Test
    fun purgeReportsTheCollectionsItClears() = runBlocking {
        val database = Room.inMemoryDatabaseBuilder(context, TelemetryDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        val repository = TelemetryRepositoryImpl(database)
        RegisterCollectorUseCase(TelemetryClassLoaderImpl(context), repository).registerCollector(DebugCollector::class.java.name)
        LogEventUseCase(repository)(Event.ProductEvent(name = "door-opened"))
        val logged = mutableListOf<String>()
        // Captures every message Timber logs, so the test can check what purgeEvents reports.
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged.add(message) }
        }
        Timber.plant(tree)

        // The tree is uprooted in finally, so a failing purge does not leave it planted for later
        // tests.
        try { repository.purgeEvents(1) } finally { Timber.uproot(tree) }

        // The purge of the single pending row logs a count of 1 and a line naming the collector
        // whose rows it cleared.
        assertTrue(logged.toString(), "Purged 1 error events." in logged)
        assertTrue(logged.toString(), logged.any { DebugCollector::class.java.name in it })
        assertTrue(repository.getPendingEvents().isEmpty())
        database.close()
    }

    @Test
    fun receiptEventIsPostedToTelemetryHostAndOtherEventsAreRejected() = runBlocking {
        val bodies = mutableListOf<String>()
        val authorizations = mutableListOf<String?>()
        // Port 0 lets the system pick a free port, which postReceiptUseCase reads back from the
        // server's address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/v1/events") { exchange ->
                bodies.add(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                authorizations.add(exchange.requestHeaders.getFirst("Authorization"))
                val answer = "{}".toByteArray()
                // 201 with the exact body length, so the client reads a complete "{}" answer.
                exchange.sendResponseHeaders(201, answer.size.toLong())
                exchange.responseBody.use { it.write(answer) }
            }
            start()
        }
        val postReceipt = postReceiptUseCase(object : OauthTokenProvider {
            override fun getCurrentAccessToken() = "access-1"
            // refreshTokens returns false, so no retry with a new token takes place here.
            override fun refreshTokens() = false
        })

        val receipt = Event.ProductEvent(tag = "receipt", name = "receipt", attrs = mapOf("value" to "abc123", "target" to "fixture-9"))
        val posted = postReceipt(receipt)
        // An event without the receipt tag is refused as non-retriable, and nothing is sent for
        // it, so the server sees one body.
        val notReceipt = postReceipt(Event.ProductEvent(name = "door-opened"))

        assertTrue(posted.toString(), posted is PostReceiptResult.Success)
        assertTrue(notReceipt is PostReceiptResult.NonRetriableError)
        assertEquals(1, bodies.size)
        val json = JSONObject(bodies[0])
        assertEquals("receipt", json.getString("type"))
        // The event's attrs map into the body: "value" goes to data.receipt and "target" goes to
        // target.id.
        assertEquals("abc123", json.getJSONObject("data").getString("receipt"))
        assertEquals("fixture-9", json.getJSONObject("target").getString("id"))
        // Only the ending is checked, since the header carries the token after a prefix.
        assertTrue(authorizations[0]!!.endsWith("access-1"))
    }

    @Test
    fun receiptIsPostedAgainWithTheRefreshedToken() = runBlocking {
        var token = "expired"
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/v1/events") { exchange ->
                val code = if (exchange.requestHeaders.getFirst("Authorization") == "Bearer fresh") 201 else 401
                // Length 2 matches the "{}" body written next.
                exchange.sendResponseHeaders(code, 2)
                exchange.responseBody.use { it.write("{}".toByteArray()) }
            }
            start()
        }
        val postReceipt = postReceiptUseCase(object : OauthTokenProvider {
            override fun getCurrentAccessToken() = token
            override fun refreshTokens() = true.also { token = "fresh" }
        })

        val posted = postReceipt(Event.ProductEvent(tag = "receipt", name = "receipt", attrs = mapOf("value" to "abc123", "target" to "fixture-9")))

        assertTrue(posted.toString(), posted is PostReceiptResult.Success)
    }

    /** The app's receipt use case, pointed at this test's telemetry host. */
    private fun postReceiptUseCase(tokens: OauthTokenProvider): PostReceiptUseCase {
        // Set before the component is built, so the receipt client is created against this server.
        System.setProperty("proxy.telemetry.url", "http://127.0.0.1:${server!!.address.port}/")
        // The network module carries a fixed user agent and the given token provider into the
        // receipt component.
        return DaggerReceiptComponent.builder()
            .setNetworkModule(SdkNetworkDependenciesModule(UserAgentBuilder { "proxy-test" }, tokens))
            .build()
            .getPostReceiptUseCase()
    }
}
