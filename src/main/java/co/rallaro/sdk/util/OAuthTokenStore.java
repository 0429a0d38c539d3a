/*
 * Persists the OAuth token as JSON in ProxySDKPreferences under a single key. It encrypts on save
 * and decrypts on load through the SDK component's key store utility. Both load and save need
 * ProxySDK.getComponent() to be non-null; without it, loadToken returns null and saveToken writes
 * nothing. clearToken deletes the key whether or not a component exists.
 */
package co.rallaro.sdk.util;

import android.content.Context;

import androidx.annotation.Nullable;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.api.MoshiBuilders;
import co.rallaro.sdk.api.Token;
import co.rallaro.sdk.component.SDKComponent;

import com.squareup.moshi.JsonAdapter;

import java.io.IOException;

import timber.log.Timber;

public class OAuthTokenStore {

    private Context context;
    private JsonAdapter<Token> adapter;
    private ProxySDKPreferences proxySDKPreferences;

    public OAuthTokenStore(Context context) {
        // Holds the application context, so a long-lived store does not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.adapter = MoshiBuilders.buildMoshiWithCardsAdapter().adapter(Token.class);
        this.proxySDKPreferences = new ProxySDKPreferences(context);
    }

    public void clearToken() {
        this.proxySDKPreferences.remove("co.rallaro.sdk.tray.PREFERENCE_TOKEN_KEY");
    }

    @Nullable
    public Token loadToken() {
        String json = this.proxySDKPreferences
                .getString("co.rallaro.sdk.tray.PREFERENCE_TOKEN_KEY", null);

        SDKComponent provider = ProxySDK.getComponent();
        if (provider != null) {
            // Fall back to the stored value when it cannot be decrypted
            String decodedJson = provider.getKeyStoreUtil()
                    .decryptString(json, "co.rallaro.sdk.tray.PREFERENCE_TOKEN_KEY");
            // Decrypted text wins when present, and when nothing is stored both values are null. A
            // stored string that yields null on decryption is kept and parsed as plain JSON, for
            // example a token copied unencrypted from SharedPreferences.
            if (decodedJson != null || json == null) {
                json = decodedJson;
            }

            if (json != null) {
                try {
                    // An IOException while parsing is logged and falls through to null, the same
                    // result as an absent token.
                    return this.adapter.fromJson(json);
                } catch (IOException e) {
                    Timber.e(new Exception(e), "Token could not be de-serialized");
                }
            }
        }
        return null;
    }

    public void saveToken(Token token) {
        String json = this.adapter.toJson(token);

        SDKComponent provider = ProxySDK.getComponent();
        if (provider != null) {
            // Encrypts with the same key name that loadToken passes to decryptString, so the two
            // stay paired.
            json = provider.getKeyStoreUtil()
                    .encryptString(json, "co.rallaro.sdk.tray.PREFERENCE_TOKEN_KEY");
            this.proxySDKPreferences
                    .put("co.rallaro.sdk.tray.PREFERENCE_TOKEN_KEY", json);
        }
    }
}
