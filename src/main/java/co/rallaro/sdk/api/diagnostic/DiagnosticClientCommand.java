package co.rallaro.sdk.api.diagnostic;

public class DiagnosticClientCommand {
}
