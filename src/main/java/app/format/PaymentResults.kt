package app.format

/**
 * What became of a payment the host started (an event booking, a space booking): paid, failed,
 * waiting for a provider the app does not know, or waiting for the card holder to confirm it with
 * the payment provider (secret, public key, connected account).
 */
object PaymentResults {
    sealed class PaymentResult {
        object PaymentSuccess : PaymentResult()
        object PaymentFailure : PaymentResult()
        object PaymentPending : PaymentResult()
        data class PaymentChallenge(val secret: String, val key: String, val accountId: String) : PaymentResult()
    }
}
