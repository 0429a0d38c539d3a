package app.ui.adapters

/** The vendor menu's details row, as the divider decoration names it. */
typealias VendorMenuDetailsItem = VendorInfoItem
