package com.mellarel.security.mobileaccess;

import rx.functions.Func1;
import rx.g_2;

/**
 * Passes values through a replaceable wrapper.
 */
class Clock {
    /**
     * Initial implementation does nothing, but this wrapper can be replaced via {@link #setWrapper}.
     */
    static Func1<g_2, g_2> sWrapper =
            new Func1<g_2, g_2>() {
                @Override
                public g_2 call(g_2 scheduler) {
                    return scheduler;
                }
            };

    /**
     * The wrapper is static, so replacing it affects every later wrap call in the process. Passing
     * null makes wrap throw a NullPointerException.
     */
    public static void setWrapper(Func1<g_2, g_2> wrapper) {
        sWrapper = wrapper;
    }

    /**
     * Passes the given value through the current wrapper.
     * @param scheduler The value to wrap.
     * @return the wrapped value
     */
    public static g_2 wrap(g_2 scheduler) {
        return sWrapper.call(scheduler);
    }
}
