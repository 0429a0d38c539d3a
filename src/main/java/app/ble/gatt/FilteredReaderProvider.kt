/*
 * Wraps each reader this cache creates in a FilteredReader that carries a signal filter built for
 * its serial, and unwraps it again on refresh so the inner reader is returned.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator
import java.util.concurrent.Executor

class FilteredReaderProvider(
    deviceEntry        : DeviceEntry,
    session            : Executor,
    observer           : DeviceListener,
    callback           : ReaderEventHandler,
    private val filter : SignalFilterCreator
    ): DeviceCache<Reader>(deviceEntry, session, observer, callback) {

    override fun create(
        serial           : String,
        data             : AdvertisementData,
    ) = FilteredReader(serial,
        data.device(),
        data,
        filter.createFilter(serial))

    override fun refresh(reader: Reader): Reader {
        // The cast assumes every cached reader came from create; any other Reader type throws
        // ClassCastException.
        return (reader as FilteredReader).innerReader()
    }
}
