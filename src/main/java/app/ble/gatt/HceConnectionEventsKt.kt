package app.ble.gatt

import com.assaabloy.mobilekeys.api.ReaderConnectionEventType
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent

fun closedEvent(status: Int): HceConnectionEvent {
    return HceConnectionEvent(
        HceDevice(),
        ReaderConnectionEventType.CLOSED,
        status,
        ReaderConnectionInfoType.INFO_NO_INFO
    )

}

fun openedEvent(): HceConnectionEvent {
    return HceConnectionEvent(
        HceDevice(),
        ReaderConnectionEventType.OPENED,
        -1,
        ReaderConnectionInfoType.INFO_NO_INFO
    )
}

fun infoEvent(infoType: ReaderConnectionInfoType): HceConnectionEvent {
    return HceConnectionEvent(
        HceDevice(),
        ReaderConnectionEventType.INFO,
        -1,
        infoType
    )
}
