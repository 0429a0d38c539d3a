package app.access;

/**
 * Turns the SDK's requests into calls to its API and the answers back into results.
 */
interface CodecService {
}
