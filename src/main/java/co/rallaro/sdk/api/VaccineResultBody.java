package co.rallaro.sdk.api;

/** A vaccination record the user posts. */
public class VaccineResultBody {
}
