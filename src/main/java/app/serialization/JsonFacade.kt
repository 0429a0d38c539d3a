package app.serialization

/**
 * Convert object to its json representation
 */
fun Any?.serializeJson(): String = JsonSerializer.toJson(this)
