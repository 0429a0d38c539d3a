package com.mellarel.security.mobileaccess;

import java.io.File;

/**
 * Opens the SDK database.
 */
interface DatabaseOpener {
    /** Opens the SDK database; the caller closes it. */
    Database openDatabase();

    File configuredPath();
}
