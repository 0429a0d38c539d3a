package co.rallaro.sdk.api;

/** Where a self-report survey step leads, as the server sends it. */
public class SelfReportStepLink {
}
