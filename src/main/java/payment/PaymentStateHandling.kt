package payment

import app.format.PaymentResults.PaymentResult
import com.dalteza.fusionapplication.data.model.response.events.PaymentState

/**
 * Hands the outcome of a host payment to [block]: nothing left to confirm means paid; otherwise
 * the card holder must confirm it with the provider, unless the provider is unknown to the app.
 * A booking without a payment state had nothing to pay.
 */
fun PaymentState?.handle(block: (PaymentResult) -> Unit) {
    block(
        when {
            this == null || !pendingPaymentConfirmation -> PaymentResult.PaymentSuccess
            provider == null -> PaymentResult.PaymentPending
            clientSecret.isBlank() -> PaymentResult.PaymentFailure
            else -> PaymentResult.PaymentChallenge(clientSecret, publicKey, connectedAccount)
        }
    )
}
