package service

import android.content.Context
import di.ProxyDataDiProvider
import co.rallaro.telemetry.collectors.receipts.PostReceiptUseCase.PostReceiptResult
import event.Event
import event.TelemetryCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import receipt.DaggerReceiptComponent

/**
 * The telemetry collector that posts receipt events to the telemetry host. An event that is no
 * receipt cannot be posted and is marked failed, as is one the host did not take.
 */
class ApiService(@Suppress("unused") private val context: Context) : TelemetryCollector {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val postReceipt by lazy {
        DaggerReceiptComponent.builder()
            .setNetworkModule(ProxyDataDiProvider.getNetworkModule())
            .build()
            .getPostReceiptUseCase()
    }

    override fun collect(
        events: List<Pair<Long, Event>>,
        onCollected: (Long) -> Unit,
        onProcessing: (Long) -> Unit,
        onFailed: (Long, Throwable?) -> Unit,
    ) {
        scope.launch {
            events.forEach { (id, event) ->
                onProcessing(id)
                when (val result = postReceipt(event)) {
                    is PostReceiptResult.Success -> onCollected(id)
                    is PostReceiptResult.RetriableError -> onFailed(id, result.error)
                    is PostReceiptResult.NonRetriableError -> onFailed(id, result.error)
                }
            }
        }
    }

    override fun stop() {
        scope.cancel()
    }
}
