package com.mellarel.security.mobileaccess;

/**
 * Maps one value to another (a row of a cursor to a record).
 */
interface Mapping<TIn, TOut> {
    TOut map(TIn value);
}
