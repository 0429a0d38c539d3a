package com.mellarel.security.mobileaccess;

/**
 * A mutable holder, for values that a callback sets and another reads.
 */
class Ref<T> {
    private T mValue;

    Ref(T value) {
        mValue = value;
    }

    T get() {
        return mValue;
    }

    void set(T value) {
        mValue = value;
    }
}
