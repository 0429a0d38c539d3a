package co.rallaro.sdk.api.diagnostic;

public interface ReaderDiagnosticLog {
}
