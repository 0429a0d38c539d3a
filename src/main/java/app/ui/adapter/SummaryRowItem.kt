package app.ui.adapter

/** The order summary's rows are type-checked as SummaryRowItem: the cost summary row. */
typealias SummaryRowItem = CostSummaryAdapterItem
