package app.geofence2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The scope the geofence manager and worker run their repository calls in. */
class ManagerScope private constructor(scope: CoroutineScope) : CoroutineScope by scope {
    companion object {
        fun create() = ManagerScope(CoroutineScope(SupervisorJob() + Dispatchers.IO))
    }
}
