package co.rallaro.sdk.api.diagnostic;

/** Commands of a fixture's diagnostic characteristic; the value is two hex digits. */
public enum DiagnosticClientCommand {
    START("01"),
    STOP("02");

    private final String value;

    DiagnosticClientCommand(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
