/*
 * Pairs an alert title with its message; both fields stay mutable after construction.
 */
package co.rallaro.sdk.api;

public class ProxyAlert {
    public String alertTitle;
    public String alertMessage;

    public ProxyAlert(String alertTitle, String alertMessage) {
        this.alertTitle = alertTitle;
        this.alertMessage = alertMessage;
    }
}
