/*
 * Singleton RxJava Function6 whose apply casts its six arguments to byte[] and passes them, in
 * order, to a new HealthResult; any argument that is not a byte array throws ClassCastException.
 */
package co.rallaro.sdk.services;

import co.rallaro.sdk.api.HealthResult;

import io.reactivex.functions.Function6;

public final class HealthResultFactory implements Function6 {
    public static final HealthResultFactory INSTANCE = new HealthResultFactory();

    private HealthResultFactory() {

    }

    @Override
    public final Object apply(Object t1, Object t2, Object t3, Object t4, Object t5, Object t6) {

        return new HealthResult((byte[]) t1, (byte [])t2, (byte[])t3, (byte[]) t4, (byte[]) t5, (byte [])t6);

    }
}
