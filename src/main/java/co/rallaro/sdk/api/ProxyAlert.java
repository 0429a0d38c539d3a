package co.rallaro.sdk.api;

public class ProxyAlert {
    public String alertTitle;
    public String alertMessage;
}
