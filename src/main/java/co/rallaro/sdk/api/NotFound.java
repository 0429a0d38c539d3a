package co.rallaro.sdk.api;

/**
 * The server does not know the presence or fixture asked for.
 */
public class NotFound extends Exception {
    public NotFound() {
        super("Not found");
    }
}
