/*
 * Holds an attachment's optional name, raw bytes and type string.
 */
package app.attachment

class AttachmentData(val name: String?, val data: ByteArray, val type: String)
