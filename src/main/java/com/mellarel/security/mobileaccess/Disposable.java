package com.mellarel.security.mobileaccess;

/**
 * Releases what a registration holds (used for listener subscriptions).
 */
interface Disposable {
    void dispose();
}
