package app.format

/** The amount with two decimals after the currency symbol, e.g. "$3.50". */
fun Float.formatCurrency(currencySymbol: String?): String = String.format("%s%.2f", currencySymbol ?: "", this)
