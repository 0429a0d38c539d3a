package app.factory;

/**
 * Creates the object that handles a given request.
 */
@FunctionalInterface
public interface Factory<Q, R> {
    R create(Q request);
}
