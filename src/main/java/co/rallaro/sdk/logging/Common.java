package co.rallaro.sdk.logging;

/** Where a log call was made from. */
public final class Common {
    private Common() {
    }

    /**
     * The first stack frame outside the logging classes and Timber, or the current frame when
     * there is none.
     */
    public static StackTraceElement getCallingStackElement() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            String cls = element.getClassName();
            if (!cls.startsWith("co.rallaro.sdk.logging") && !cls.startsWith("timber.log")) {
                return element;
            }
        }
        return stack[0];
    }
}
