// Stand-in server for the Openpath-style cloud the SDK provisions a phone with (the service cannot
// be had): POST /provision {"token"} registers the mobile token the host issued as a credential
// and answers the entries (doors) of the site, each with the reader that opens it, the reader's
// Bluetooth address and certificate, and the domain of the readers' host names. State is in memory:
// the site's entries (addEntry) and the credentials provisioned so far. Start: java
// openpathserver.OpenpathCloudServer [port]; the SDK's base URL is the system property
// "openpath.api.url". With a broker (useBroker), each credential also gets temporary keys and an
// MQTT topic, on which the cloud says "itemsChanged" when the site's entries change.
package openpathserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class OpenpathCloudServer {
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String readerDomain;
    private final JsonArray entries = new JsonArray();
    /** The provisioned mobile tokens; a credential's topic is named by its place here. */
    private final List<String> credentials = new ArrayList<>();
    private String iotEndpoint;
    private String brokerUri;

    public OpenpathCloudServer(int port, String readerDomain) throws IOException {
        this.readerDomain = readerDomain;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/provision", this::provision);
    }

    public static void main(String[] args) throws IOException {
        OpenpathCloudServer server = new OpenpathCloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091, "readers.test");
        server.start();
        System.out.println("Openpath-style cloud stand-in on " + server.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The IoT endpoint the phones are told, and the MQTT broker behind it that the cloud publishes to. */
    public synchronized void useBroker(String iotEndpoint, String brokerUri) {
        this.iotEndpoint = iotEndpoint;
        this.brokerUri = brokerUri;
    }

    /**
     * An entry (door) of the site, opened by the given reader, which is told to serve it; the
     * provisioned phones are told that their items changed.
     */
    public synchronized void addEntry(int entryId, String name, DoorReader reader) throws Exception {
        reader.serve(entryId);
        JsonObject entry = new JsonObject();
        entry.addProperty("itemType", "entry");
        entry.addProperty("itemId", entryId);
        entry.addProperty("name", name);
        entry.addProperty("readerId", reader.id());
        entry.addProperty("readerAddress", reader.address());
        entry.addProperty("readerCertificate", reader.certificatePem());
        entries.add(entry);
        if (brokerUri != null && !credentials.isEmpty()) {
            MqttClient client = new MqttClient(brokerUri, "op-cloud-" + UUID.randomUUID(), new MemoryPersistence());
            client.connect();
            for (int i = 0; i < credentials.size(); i++) {
                client.publish(topic(i), "{\"type\":\"itemsChanged\"}".getBytes(StandardCharsets.UTF_8), 1, false);
            }
            client.disconnect();
            client.close();
        }
    }

    private static String topic(int credential) {
        return "op/credentials/" + credential + "/events";
    }

    private synchronized void provision(HttpExchange exchange) throws IOException {
        JsonObject request = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        JsonObject reply = new JsonObject();
        if (!"POST".equals(exchange.getRequestMethod()) || request == null || !request.has("token")
                || request.get("token").getAsString().isEmpty()) {
            reply.addProperty("error", "a mobile token is required");
            reply(exchange, 400, reply);
            return;
        }
        String token = request.get("token").getAsString();
        if (!credentials.contains(token)) {
            credentials.add(token);
        }
        if (brokerUri != null) {
            JsonObject mqtt = new JsonObject();
            mqtt.addProperty("endpoint", iotEndpoint);
            mqtt.addProperty("accessKeyId", "ASIA" + Integer.toHexString(token.hashCode()).toUpperCase());
            mqtt.addProperty("secretAccessKey", UUID.randomUUID().toString());
            mqtt.addProperty("sessionToken", UUID.randomUUID().toString());
            mqtt.addProperty("topic", topic(credentials.indexOf(token)));
            reply.add("mqtt", mqtt);
        }
        reply.addProperty("readerDomain", readerDomain);
        reply.add("items", entries.deepCopy());
        reply(exchange, 200, reply);
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
