/*
 * A title and message pair; the empty constructor leaves both null for filling field by field.
 */
package co.rallaro.sdk.api;

public class AlertRequest {
    public String title;
    public String message;

    public AlertRequest() {
    }

    public AlertRequest(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
