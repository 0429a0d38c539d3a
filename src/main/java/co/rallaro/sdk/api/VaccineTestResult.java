package co.rallaro.sdk.api;

/** A vaccination or test result the user posts. */
public class VaccineTestResult {
}
