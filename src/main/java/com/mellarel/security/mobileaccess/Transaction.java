package com.mellarel.security.mobileaccess;

/**
 * A unit of database work: kept on close() only if complete() was called.
 */
interface Transaction extends AutoCloseable {
    void complete();

    void rollback();

    @Override
    void close();
}
