package co.rallaro.sdk.api;

/** The health self-report survey, as the auxiliary server sends it. */
public class SelfReportSurvey {
}
