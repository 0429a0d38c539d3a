/*
 * Defines a serializable sealed hierarchy of four telemetry event kinds that each carry a tag, a
 * millisecond timestamp, a name and string attributes. Each subclass differs only in its default
 * tag, its serial name and the label in its toString; all four hand-write value-style toString,
 * hashCode and equals over the same four properties. With kotlinx.serialization the SerialName
 * strings act as the type discriminator when an Event is encoded polymorphically. Equality also
 * requires the same concrete subclass, so two kinds with identical fields never compare equal.
 */
package event

import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("co.rallaro.telemetry.core.Event")
sealed class Event {
    /**
     * The list holds the four default tags in the same order as the subclasses below: development,
     * product, error, warning.
     */
    companion object EventCompanion {
        // Default tags of the event kinds
        private val tagNames: List<String> = listOf("px_dev", "px_none", "px_error", "px_warning")
    }

    /**
     * Every subclass takes the tag as a constructor parameter with a default, so a caller can pass
     * any string and nothing ties it to the event kind.
     */
    abstract val tag: String

    /**
     * Epoch milliseconds; the Date().time default is evaluated separately for each construction,
     * so two events built in the same millisecond get equal stamps.
     */
    abstract val eventTimeStamp: Long

    /**
     * Map equality compares entries, so attrs built as a HashMap and as another Map type with the
     * same pairs still make events equal.
     */
    abstract val attrs: Map<String, String>

    /**
     * Development events default to the tag px_dev; name has no default and must always be given.
     */
    @Serializable
    @SerialName("co.rallaro.telemetry.core.Event.Development")
    class DevelopmentEvent(
        override val tag: String = "px_dev",
        val name: String,
        override val eventTimeStamp: Long = Date().time,
        override val attrs: Map<String, String> = HashMap()
    ) : Event() {

        override fun toString(): String {
            return "Development(tag=" + this.tag + ", name=" + this.name + ", eventTimeStamp=" + this.eventTimeStamp + ", attrs=" + this.attrs + ")"
        }

        override fun hashCode(): Int {
            // Folds the fields in the order tag, name, timestamp, attrs, multiplying by 31 each
            // step, e.g. with only two fields the result is tag.hashCode() * 31 + name.hashCode();
            // Int overflow wraps silently.
            var result = this.tag.hashCode()
            result = result * 31 + this.name.hashCode()
            result = result * 31 + this.eventTimeStamp.hashCode()
            result = result * 31 + this.attrs.hashCode()
            return result
        }

        override fun equals(other: Any?): Boolean {
            // The identity check returns early before any field comparison.
            if (this === other) {
                return true
            }
            // The is-check also smart-casts other, which lets the fields below be read.
            if (other !is DevelopmentEvent) {
                return false
            }
            val otherEvent = other
            // Compares the same four fields as hashCode, so equal events always hash equally; the
            // first mismatch returns false.
            if (this.tag == otherEvent.tag) {
                return if (this.name == otherEvent.name) {
                    if (this.eventTimeStamp == otherEvent.eventTimeStamp) {
                        this.attrs == otherEvent.attrs
                    } else {
                        false
                    }
                } else {
                    false
                }
            } else {
                return false
            }
        }

    }

    /**
     * Product events default to the tag px_none.
     */
    @Serializable
    @SerialName("co.rallaro.telemetry.core.Event.Product")
    class ProductEvent(
        override val tag: String = "px_none",
        val name: String,
        override val eventTimeStamp: Long = Date().time,
        override val attrs: Map<String, String> = HashMap()
    ) : Event() {

        override fun toString(): String {
            return "Product(tag=" + this.tag + ", name=" + this.name + ", eventTimeStamp=" + this.eventTimeStamp + ", attrs=" + this.attrs + ")"
        }

        override fun hashCode(): Int {
            var result = this.tag.hashCode()
            result = result * 31 + this.name.hashCode()
            result = result * 31 + this.eventTimeStamp.hashCode()
            result = result * 31 + this.attrs.hashCode()
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // A DevelopmentEvent with the same fields fails here even though its hashCode is
            // identical, which the hashCode contract allows.
            if (other !is ProductEvent) {
                return false
            }
            val otherEvent = other
            if (this.tag == otherEvent.tag) {
                return if (this.name == otherEvent.name) {
                    if (this.eventTimeStamp == otherEvent.eventTimeStamp) {
                        this.attrs == otherEvent.attrs
                    } else {
                        false
                    }
                } else {
                    false
                }
            } else {
                return false
            }
        }

    }

    /**
     * Error events default to the tag px_error.
     */
    @Serializable
    @SerialName("co.rallaro.telemetry.core.Event.Error")
    class ErrorEvent(
        override val tag: String = "px_error",
        val name: String,
        override val eventTimeStamp: Long = Date().time,
        override val attrs: Map<String, String> = HashMap()
    ) : Event() {

        override fun toString(): String {
            return "Error(tag=" + this.tag + ", name=" + this.name + ", eventTimeStamp=" + this.eventTimeStamp + ", attrs=" + this.attrs + ")"
        }

        override fun hashCode(): Int {
            var result = this.tag.hashCode()
            result = result * 31 + this.name.hashCode()
            result = result * 31 + this.eventTimeStamp.hashCode()
            result = result * 31 + this.attrs.hashCode()
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // Rejects the other three kinds, so equality between kinds stays symmetric.
            if (other !is ErrorEvent) {
                return false
            }
            val otherEvent = other
            if (this.tag == otherEvent.tag) {
                return if (this.name == otherEvent.name) {
                    if (this.eventTimeStamp == otherEvent.eventTimeStamp) {
                        this.attrs == otherEvent.attrs
                    } else {
                        false
                    }
                } else {
                    false
                }
            } else {
                return false
            }
        }

    }

    /**
     * Warning events default to the tag px_warning.
     */
    @Serializable
    @SerialName("co.rallaro.telemetry.core.Event.Warning")
    class WarningEvent(
        override val tag: String = "px_warning",
        val name: String,
        override val eventTimeStamp: Long = Date().time,
        override val attrs: Map<String, String> = HashMap()
    ) : Event() {

        override fun toString(): String {
            // The label is the short word Warning, not the class name WarningEvent or its serial
            // name.
            return "Warning(tag=" + this.tag + ", name=" + this.name + ", eventTimeStamp=" + this.eventTimeStamp + ", attrs=" + this.attrs + ")"
        }

        override fun hashCode(): Int {
            var result = this.tag.hashCode()
            result = result * 31 + this.name.hashCode()
            result = result * 31 + this.eventTimeStamp.hashCode()
            result = result * 31 + this.attrs.hashCode()
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is WarningEvent) {
                return false
            }
            val otherEvent = other
            if (this.tag == otherEvent.tag) {
                return if (this.name == otherEvent.name) {
                    if (this.eventTimeStamp == otherEvent.eventTimeStamp) {
                        this.attrs == otherEvent.attrs
                    } else {
                        false
                    }
                } else {
                    false
                }
            } else {
                return false
            }
        }

    }

}
