package co.rallaro.sdk.api;

/** The Wi-Fi network a fixture is configured to join. */
public class Network {
    public final String ssid;
    public final String password;

    public Network(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }
}
