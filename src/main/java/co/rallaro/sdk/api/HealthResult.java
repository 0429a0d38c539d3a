/*
 * Keeps the raw byte arrays of one health read and decodes the health bytes into a HealthStatus
 * once, at construction.
 */
package co.rallaro.sdk.api;

/** The raw values of one health read of a fixture's characteristics. */
public class HealthResult {
    public final byte[] model;
    public final byte[] hw;
    public final byte[] fw;
    public final byte[] sw;
    public final byte[] health;
    public final byte[] receipt;
    public final HealthStatus healthStatus;

    public HealthResult(byte[] model, byte[] hw, byte[] fw, byte[] sw, byte[] health, byte[] receipt) {
        this.model = model;
        this.hw = hw;
        this.fw = fw;
        this.sw = sw;
        this.health = health;
        this.receipt = receipt;
        // HealthStatus accepts a null or short array and gives 0 for any byte that is missing.
        this.healthStatus = new HealthStatus(health);
    }
}
