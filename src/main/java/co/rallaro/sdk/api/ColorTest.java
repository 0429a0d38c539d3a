package co.rallaro.sdk.api;

/** A health test result, as the auxiliary server sends it. */
public class ColorTest {
}
