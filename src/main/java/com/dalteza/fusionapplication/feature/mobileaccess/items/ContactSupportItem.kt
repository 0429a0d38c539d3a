package com.dalteza.fusionapplication.feature.mobileaccess.items

/** The contact-support card of a credentials list is a button row (id, text, click). */
typealias ContactSupportItem = MobileAccessButtonItem
