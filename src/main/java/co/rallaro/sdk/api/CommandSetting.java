package co.rallaro.sdk.api;

public class CommandSetting {
}
