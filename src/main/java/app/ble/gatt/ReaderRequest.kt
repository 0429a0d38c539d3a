package app.ble.gatt

import android.net.Uri
import com.assaabloy.mobilekeys.api.SeosResource
import com.assaabloy.mobilekeys.api.SeosResourceException
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/** One session with the channel of the connection to the reader. */
internal typealias TransferRequest = ReaderConnection

/** Where the commands of a session come from; a network reader's are the reader's own. */
typealias ReaderCallback = CommandSource

/**
 * The exchange with a reader reached over the network: a TCP connection to the reader's host
 * and port, on which each command APDU from the reader and each answer from the applet is one
 * frame (two length bytes, high byte first, then the APDU). The reader ends the exchange by
 * closing the connection.
 */
internal class ReaderRequest(
    private val parameters: NetworkParameters,
    private val uri: Uri,
) : SeosResource {
    private var socket: Socket? = null
    private var input: DataInputStream? = null
    private var output: DataOutputStream? = null

    override fun open() {
        val host = uri.host ?: throw SeosResourceException(uri.toString())
        try {
            val connection = Socket()
            connection.connect(InetSocketAddress(host, uri.port), parameters.connectTimeoutMillis)
            connection.soTimeout = parameters.readTimeoutMillis
            socket = connection
            input = DataInputStream(connection.getInputStream())
            output = DataOutputStream(connection.getOutputStream())
        } catch (e: IOException) {
            close()
            throw SeosResourceException(e.toString())
        }
    }

    /** The reader's next command, or null once the reader has closed the connection. */
    override fun read(): Any? {
        val stream = input ?: return null
        return try {
            val frame = ByteArray(stream.readUnsignedShort())
            stream.readFully(frame)
            ApduCommand.parse(frame)
        } catch (e: EOFException) {
            null
        } catch (e: IOException) {
            throw SeosResourceException(e.toString())
        }
    }

    override fun write(result: ApduResult) {
        val stream = output ?: throw SeosResourceException(uri.toString())
        val bytes = result.toBytes()
        try {
            stream.writeShort(bytes.size)
            stream.write(bytes)
            stream.flush()
        } catch (e: IOException) {
            throw SeosResourceException(e.toString())
        }
    }

    override fun close() {
        try {
            socket?.close()
        } catch (ignored: IOException) {
        }
        socket = null
        input = null
        output = null
    }
}
