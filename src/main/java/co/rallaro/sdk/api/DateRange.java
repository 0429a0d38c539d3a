package co.rallaro.sdk.api;

/** The dates a self-report survey step accepts, as the server sends them. */
public class DateRange {
}
