package co.rallaro.sdk.api;

public class CommandResult {
}
