package co.rallaro.sdk.stateful;

/**
 * Runs on entering or leaving a state, or on an internal transition, with the machine's context.
 */
public interface StateListener<C> {
    @SuppressWarnings("rawtypes")
    StateListener NOOP = context -> {
    };

    void accept(C context);
}
