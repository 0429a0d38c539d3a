package com.dallanex.kastlesdk.services.network;

import com.android.volley.Response;

/**
 * The type K s volley response listener.
 *
 * @param <T> the type parameter
 */
public interface KSVolleyResponseListener<T> extends Response.Listener<T> {
    /**
     * Redeclared so implementers see onResponse with the typed response.
     */
    @Override
    void onResponse(T response);
}
