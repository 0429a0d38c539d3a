package com.mellarel.security.mobileaccess;

/**
 * An SDK error with a stable string identity (its kind), used for equality and for reporting.
 */
public interface StringValueConvertible {
    String stringValue();
}
