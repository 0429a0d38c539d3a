/*
 * Stand-in for a vendor's OpenID sign-in service (the Ritual-style provider the vendor list names in
 * integrations.ritual.authentication_server), for tests and local runs only. A sign-in service is
 * not rebuilt: this plain server lets the app's AppAuth code flow (feature/auth AuthManager) run.
 * It serves, over HTTPS on 127.0.0.1 (AppAuth opens https only), under /ritual:
 *   .well-known/openid-configuration  the endpoints below;
 *   authorize    a registered client's code request is signed in at once: 302 to redirect_uri with a
 *                one-time code (and the state);
 *   token        grant_type=authorization_code: the client (HTTP Basic id:secret), the code, the
 *                redirect_uri and the PKCE code_verifier (S256) are checked, then an access token
 *                and a refresh token are issued;
 *   logout       end session (the stand-in keeps no browser session): 302 to post_logout_redirect_uri.
 * The certificate comes from the key store handed in; the caller trusts it.
 */
package authserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AuthServer {

    /** A code handed out by authorize, until the token endpoint takes it. */
    private static final class Grant {
        final String clientId;
        final String redirectUri;
        final String challenge;

        Grant(String clientId, String redirectUri, String challenge) {
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.challenge = challenge;
        }
    }

    private final Map<String, String> clients = new ConcurrentHashMap<>();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    /** access or refresh token -> the client it was issued to */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;

    public AuthServer(KeyStore keys, char[] password) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/ritual", this::handle);
    }

    /** A client the provider knows (the vendor's client_id and client_secret). */
    public AuthServer addClient(String clientId, String secret) {
        clients.put(clientId, secret);
        return this;
    }

    public AuthServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The issuer URL, for integrations.ritual.authentication_server. */
    public String issuer() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/ritual";
    }

    /** The client a live token was issued to, or null. */
    public String clientOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/ritual".length());
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            switch (path) {
                case "/.well-known/openid-configuration":
                    json(ex, 200, "{\"issuer\":\"" + issuer() + "\",\"authorization_endpoint\":\"" + issuer() + "/authorize\","
                            + "\"token_endpoint\":\"" + issuer() + "/token\",\"end_session_endpoint\":\"" + issuer() + "/logout\","
                            + "\"jwks_uri\":\"" + issuer() + "/jwks\",\"response_types_supported\":[\"code\"],"
                            + "\"subject_types_supported\":[\"public\"],\"id_token_signing_alg_values_supported\":[\"RS256\"],"
                            + "\"code_challenge_methods_supported\":[\"S256\"]}");
                    return;
                case "/authorize":
                    authorize(ex, q);
                    return;
                case "/token":
                    token(ex, form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    return;
                case "/logout":
                    redirect(ex, q.get("post_logout_redirect_uri"), q.get("state") == null ? "" : "state=" + enc(q.get("state")));
                    return;
                default:
                    json(ex, 404, "{\"error\":\"not_found\"}");
            }
        } finally {
            ex.close();
        }
    }

    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri");
        if (!clients.containsKey(q.getOrDefault("client_id", "")) || redirect == null) {
            json(ex, 400, "{\"error\":\"unauthorized_client\"}");
            return;
        }
        String state = q.get("state") == null ? "" : "&state=" + enc(q.get("state"));
        if (!"code".equals(q.get("response_type"))) {
            redirect(ex, redirect, "error=unsupported_response_type" + state);
            return;
        }
        String code = newToken();
        codes.put(code, new Grant(q.get("client_id"), redirect, q.get("code_challenge")));
        redirect(ex, redirect, "code=" + code + state);
    }

    private void token(HttpExchange ex, Map<String, String> p) throws IOException {
        String client = basicClient(ex.getRequestHeaders().getFirst("Authorization"));
        if (client == null) {
            json(ex, 401, "{\"error\":\"invalid_client\"}");
            return;
        }
        if (!"authorization_code".equals(p.get("grant_type"))) {
            json(ex, 400, "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        Grant grant = codes.remove(p.getOrDefault("code", ""));
        if (grant == null || !grant.clientId.equals(client) || !grant.redirectUri.equals(p.get("redirect_uri"))
                || (grant.challenge != null && !grant.challenge.equals(s256(p.get("code_verifier"))))) {
            json(ex, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String access = newToken();
        String refresh = newToken();
        tokens.put(access, client);
        tokens.put(refresh, client);
        json(ex, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"" + refresh + "\"}");
    }

    /** The client id of a correct "Basic base64(id:secret)" header (each part form-encoded), else null. */
    private String basicClient(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        if (colon < 0) return null;
        String id = URLDecoder.decode(pair.substring(0, colon), StandardCharsets.UTF_8);
        String secret = URLDecoder.decode(pair.substring(colon + 1), StandardCharsets.UTF_8);
        return secret.equals(clients.get(id)) ? id : null;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String s256(String verifier) {
        if (verifier == null) return null;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> out = new HashMap<>();
        if (text == null || text.isEmpty()) return out;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void redirect(HttpExchange ex, String to, String query) throws IOException {
        ex.getResponseHeaders().set("Location", to + (query.isEmpty() ? "" : (to.contains("?") ? "&" : "?") + query));
        ex.sendResponseHeaders(302, -1);
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
