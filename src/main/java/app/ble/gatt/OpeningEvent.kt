/*
 * Represents an indoor-opening event as an ApiFailure of type INDOOR_OPENING, built from three
 * label-to-value pairs. Each label is decoded at runtime by StringDecoder from key() results XORed
 * with constants. The first pair's value is a decoded prefix plus title, the second is subtitle
 * and the third is timestamp. toString rebuilds a line from more decoded labels interleaved with
 * the same three fields.
 */
package app.ble.gatt

/**
 * The three fields are private and only feed the superclass pairs and toString; the labels are
 * decoded again each time an instance is constructed.
 */
class OpeningEvent(
    private val title: String,
    private val subtitle: String,
    private val timestamp: Long
) : ApiFailure(
    EventSource.EventType.INDOOR_OPENING,
    StringDecoder.decodeTriple(
        "",
        (CharKeyB.key() xor 0x26bf2753).toChar(),
        (CharKeyB.key() xor 0x26bf275f).toChar(),
        (CharKeyB.key() xor 0x26bf2760).toChar()
    ) to (StringDecoder.decodePair(
        "",
        (CharKeyA.key() xor 0x13f10f70).toChar(),
        (CharKeyB.key() xor 0x26bf2765).toChar()
    ) + title),
    StringDecoder.decodePair(
        "",
        (CharKeyB.key() xor 0x26bf2774).toChar(),
        (CharKeyA.key() xor 0x13f10fce).toChar()
    ) to subtitle,
    StringDecoder.decodeTriple(
        "",
        (XorKeyA.key() xor 0x4199d29c).toChar(),
        (CharKeyA.key() xor 0x13f10fc2).toChar(),
        (XorKeyA.key() xor 0x4199d28c).toChar()
    ) to timestamp
) {
    /**
     * Appends title, subtitle and timestamp in that order, each after its own decoded separator;
     * timestamp goes through the Long overload of append.
     */
    override fun toString(): String = StringBuilder(
        StringDecoder.decodePair(
            "",
            (CharKeyA.key() xor 0x13f10f34).toChar(),
            (XorKeyA.key() xor 0x4199d289).toChar()
        )
    )
        .append(title)
        .append(
            StringDecoder.decodeTriple(
                "",
                (XorKeyA.key() xor 0x4199d271).toChar(),
                (CharKeyD.key() xor 0x6e682f6f).toChar(),
                (CharKeyA.key() xor 0x13f10fcd).toChar()
            )
        )
        .append(subtitle)
        .append(
            StringDecoder.decodePair(
                "",
                (CharKeyA.key() xor 0x13f10f68).toChar(),
                (CharKeyB.key() xor 0x26bf276d).toChar()
            )
        )
        .append(timestamp)
        .toString()

    /**
     * These three strings are decoded once, when the companion object is initialised, rather than
     * per instance.
     */
    companion object {
        // JvmField exposes each value to Java callers as a static field on OpeningEvent, with no
        // getter.
        @JvmField
        val DESCRIPTOR_TAG = StringDecoder.decodePair(
            "",
            (CharKeyD.key() xor 0x6e682f7b).toChar(),
            (CharKeyD.key() xor 0x6e682fef).toChar()
        )

        @JvmField
        val DESCRIPTOR_KEY = StringDecoder.decodeTriple(
            "",
            (CharKeyB.key() xor 0x26bf27c3).toChar(),
            (XorKeyA.key() xor 0x4199d20f).toChar(),
            (CharKeyD.key() xor 0x6e682fe7).toChar()
        )

        @JvmField
        val DESCRIPTOR_DEFAULT = StringDecoder.decodePair(
            "",
            (CharKeyD.key() xor 0x6e682f82).toChar(),
            (CharKeyA.key() xor 0x13f10fc9).toChar()
        )
    }
}
