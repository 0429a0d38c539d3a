/*
 * Subscriber base that ignores completion, leaving subclasses to handle only values and errors.
 */
package com.mellarel.security.mobileaccess;

import rx.Subscriber;

abstract class NextErrorSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {}

    @Override
    public abstract void onNext(T e);

    @Override
    public abstract void onError(Throwable e);
}
