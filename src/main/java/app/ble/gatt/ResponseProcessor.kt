/*
 * Maps a status word through the transport's channel. It posts a non-null response to the
 * channel's result sink and returns Unit, or returns null when there is nothing to post.
 */
package app.ble.gatt

import com.assaabloy.seos.access.apdu.StatusWord

internal class ResponseProcessor(private val transport: ApduTransport) : (StatusWord) -> Unit? {
    override fun invoke(statusWord: StatusWord): Unit? {
        val response = transport.getChannel().toResponse(statusWord)
        return if (response != null) {
            transport.getChannel().getResultSink().post(response)
            Unit
        } else {
            null
        }
    }
}
