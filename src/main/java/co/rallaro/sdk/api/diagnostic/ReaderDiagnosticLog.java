package co.rallaro.sdk.api.diagnostic;

/** One entry of a fixture's diagnostic log, as the fixture sends it. */
public interface ReaderDiagnosticLog {
}
