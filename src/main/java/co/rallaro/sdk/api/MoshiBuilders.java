/*
 * Factory methods returning Moshi instances in four configurations. Each call builds a new
 * instance, so a caller wanting reuse keeps its own reference.
 */
package co.rallaro.sdk.api;

import co.rallaro.sdk.api.cards.CardsJsonAdapterFactory;
import co.rallaro.sdk.api.cards.access.AccessCard;
import co.rallaro.sdk.api.cards.health.HealthCard;
import co.rallaro.sdk.api.cards.visitor.VisitorCard;

import com.squareup.moshi.Moshi;

import java.util.Date;

import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter;

/**
 * Preset moshi builders to avoid creating several instances
 */

public class MoshiBuilders {

    /**
     * Adds the cards factory, which maps each schema name to its card class, on top of RFC 3339
     * dates.
     */
    public static Moshi buildMoshiWithCardsAdapter() {
        return createCommonBuilder()
                .add(Date.class, new Rfc3339DateJsonAdapter())
                .add(new CardsJsonAdapterFactory.Builder()
                        .addSchema("proxy:visitor", VisitorCard.class)
                        .addSchema("proxy:access", AccessCard.class)
                        .addSchema("proxy:health", HealthCard.class)
                        .build())
                .build();
    }

    public static Moshi buildMoshiWithoutCardsAdapter() {
        return createCommonBuilder()
                .add(Date.class, new Rfc3339DateJsonAdapter())
                .build();
    }

    /**
     * nullSafe lets a null Date pass as JSON null in both directions instead of reaching the RFC
     * 3339 adapter.
     */
    public static Moshi buildMoshiWithoutCardsAdapterNullSafeDates() {
        return createCommonBuilder()
                .add(Date.class, new Rfc3339DateJsonAdapter().nullSafe())
                .build();
    }

    /**
     * Has no custom date or qualifier adapters at all.
     */
    public static Moshi buildPlainMoshi() {
        return new Moshi.Builder().build();
    }

    private static Moshi.Builder createCommonBuilder() {
        return new Moshi.Builder()
                .add(new JsonRelativeTimestampAdapter())
                .add(new JsonLocalTimestampAdapter());
    }

}
