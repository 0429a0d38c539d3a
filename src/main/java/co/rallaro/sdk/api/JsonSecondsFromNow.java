package co.rallaro.sdk.api;

import com.squareup.moshi.JsonQualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotates a timestamp in seconds relative to now
 */
@Retention(RetentionPolicy.RUNTIME)
@JsonQualifier
public @interface JsonSecondsFromNow {
}
