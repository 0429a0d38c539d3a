/*
 * Runs a reader session over a Seos resource. Each command read from the resource goes through the
 * session, and the result is written back. The resource and the session are registered on a stack
 * that use closes on every exit.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.SeosResource
import com.assaabloy.mobilekeys.api.SeosResourceException
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.StatusWord

internal fun transferResource(
    keys: MobileKeys,
    channel: ApduChannel,
    resource: SeosResource,
    commandSource: CommandSource,
): Boolean {
    CloseableStack().use { stack ->
        stack.register(resource)
        val transport = stack.register(keys.createChannel(channel, commandSource))
        try {
            resource.open()
            // generateSequence stops at the first null read, which ends the transfer normally.
            for (command in generateSequence(ResourceReader(resource))) {
                resource.write(transport.process(command as ApduCommand))
            }
            return true
        } catch (_: SeosResourceException) {
            // The channel is reset and an UNKNOWN status response is posted, if one exists, before
            // returning false.
            channel.reset()
            val response = channel.toResponse(StatusWord.UNKNOWN)
            if (response != null) {
                channel.getResultSink().post(response)
            }
            return false
        }
    }
}

internal fun MobileKeys.createChannel(
    channel: ApduChannel,
    commandSource: CommandSource,
): MobileKeysReaderSession = MobileKeysReaderSession(this, channel, commandSource)
