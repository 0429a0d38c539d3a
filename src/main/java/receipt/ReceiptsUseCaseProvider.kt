/*
 * Supplies the PostReceiptUseCase to code that posts receipts.
 */
package receipt

import co.rallaro.telemetry.collectors.receipts.PostReceiptUseCase

interface ReceiptsUseCaseProvider {

	fun getPostReceiptUseCase(): PostReceiptUseCase
}
