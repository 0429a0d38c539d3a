package co.rallaro.sdk.api;

import com.squareup.moshi.JsonQualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Moshi qualifier marking Date fields that JsonLocalTimestampAdapter writes as local timestamps
 * with an explicit offset.
 */
@Retention(RetentionPolicy.RUNTIME)
@JsonQualifier
public @interface JsonLocalTimestamp {

}
