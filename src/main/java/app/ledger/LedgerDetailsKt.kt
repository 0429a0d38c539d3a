/*
 * Filters ledger detail rows and tidies their amounts. A row is kept only when its date text and
 * details are non-blank and it has a debit or a credit; any other row maps to null, and mapNotNull
 * drops it. When a kept row has a minus in an amount, it is returned as a copy with both amounts
 * trimmed and one amount's first character removed.
 */
package app.ledger

import com.dalteza.fusionapplication.data.model.response.winHms.WinHmsLedgerDataDetail

// Keeps rows with a date, details and at least one amount; a leading minus is dropped from the amount
fun List<WinHmsLedgerDataDetail>.normalizeLedgerDetails(): List<WinHmsLedgerDataDetail> =
        mapNotNull { detail ->
            if (detail.dateText.isNotBlank() && detail.details.isNotBlank() &&
                    (detail.debit.isNotBlank() || detail.credit.isNotBlank())) {
                // Trimming comes before the minus test, so an amount such as " -5" still loses its
                // minus rather than the leading space.
                val debitText = detail.debit.trim()
                val creditText = detail.credit.trim()
                if (debitText.contains('-') || creditText.contains('-')) {
                    when {
                        // Debit is tested first, so when both amounts contain a minus only the
                        // debit is stripped. For example, debit "-12.50" and credit "-3" become
                        // debit "12.50" and credit "-3".
                        debitText.contains('-') -> detail.copy(
                                credit = creditText,
                                debit = debitText.drop(1))
                        creditText.contains('-') -> detail.copy(
                                credit = creditText.drop(1),
                                debit = debitText)
                        else -> detail.copy(
                                credit = creditText.drop(1),
                                debit = debitText.drop(1))
                    }
                } else {
                    // Rows with no minus are returned untouched, so their amounts keep any
                    // surrounding spaces.
                    detail
                }
            } else {
                null
            }
        }
