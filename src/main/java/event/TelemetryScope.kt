package event

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The scope telemetry work runs in; one failed launch does not cancel the others. */
class TelemetryScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default)
