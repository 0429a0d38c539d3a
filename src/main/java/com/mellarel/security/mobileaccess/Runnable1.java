package com.mellarel.security.mobileaccess;

/**
 * A callback taking one value.
 */
public interface Runnable1<T> {
    void call(T value);
}
