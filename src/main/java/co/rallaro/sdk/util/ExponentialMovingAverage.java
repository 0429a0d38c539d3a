package co.rallaro.sdk.util;

/**
 * Smooths a series of readings (such as RSSI): each update moves the value a fixed share of the
 * way towards the new reading.
 */
public class ExponentialMovingAverage {
    private static final double ALPHA = 0.3;

    public double value;

    public ExponentialMovingAverage(double initial) {
        this.value = initial;
    }

    public void update(double reading) {
        value = ALPHA * reading + (1 - ALPHA) * value;
    }
}
