/*
 * Holds a single shared lock object and the Kotlin Metadata class reference.
 */
package support

import kotlin.Metadata

object SharedLockHolder {
	val metadataClass = Metadata::class.java

	val lock: Any = Any()
}
