package co.rallaro.sdk.api;

/** The user's answers to the health self-report survey. */
public class SelfReportSurveyResponses {
}
