package co.rallaro.sdk.stateful;

public final class StateHelper {

    // Touches StateListener so that it is initialised together with this class.
    static {
        StateListener listener = StateListener.NOOP;
    }


    /**
     * Forwards straight to acknowledge; a Void argument can only ever be null.
     */
    public static void dispatch(Void name) {
        acknowledge(name);
    }



    public static void acknowledge(Void event) {


    }

}
