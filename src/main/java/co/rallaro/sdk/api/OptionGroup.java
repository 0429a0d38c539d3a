package co.rallaro.sdk.api;

/** A group of options of a self-report survey step, as the server sends it. */
public class OptionGroup {
}
