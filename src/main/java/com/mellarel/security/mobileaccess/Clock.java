package com.mellarel.security.mobileaccess;

import rx.functions.Func1;
import rx.Scheduler;

/**
 * Passes values through a replaceable wrapper.
 */
class Clock {
    /**
     * Initial implementation does nothing, but this wrapper can be replaced via {@link #setWrapper}.
     */
    static Func1<Scheduler, Scheduler> sWrapper =
            new Func1<Scheduler, Scheduler>() {
                @Override
                public Scheduler call(Scheduler scheduler) {
                    return scheduler;
                }
            };

    /**
     * The wrapper is static, so replacing it affects every later wrap call in the process. Passing
     * null makes wrap throw a NullPointerException.
     */
    public static void setWrapper(Func1<Scheduler, Scheduler> wrapper) {
        sWrapper = wrapper;
    }

    /**
     * Passes the given value through the current wrapper.
     * @param scheduler The value to wrap.
     * @return the wrapped value
     */
    public static Scheduler wrap(Scheduler scheduler) {
        return sWrapper.call(scheduler);
    }
}
