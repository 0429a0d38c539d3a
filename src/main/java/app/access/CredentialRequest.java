package app.access;

/**
 * Asks for this device's credential tokens.
 */
final class CredentialRequest {
}
