package co.rallaro.sdk.logging;

public class LogTrace {
}
