// Stand-in server for the CloudWatch Logs API the Openpath-style logging uploads to (the cloud
// service cannot be had): DescribeLogStreams, CreateLogStream and PutLogEvents (JSON, chosen by
// the X-Amz-Target header) on in-memory log streams, with upload sequence tokens checked as the
// service checks them. Start: java openpathserver.CloudWatchLogsServer [port]; the client's
// endpoint is the system property "aws.logs.endpoint".
package openpathserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CloudWatchLogsServer {
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Stream> streams = new ConcurrentHashMap<>();

    private static final class Stream {
        final List<String> messages = new ArrayList<>();
        String token;
        int puts;
    }

    public CloudWatchLogsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        CloudWatchLogsServer server = new CloudWatchLogsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        server.start();
        System.out.println("CloudWatch Logs stand-in on " + server.baseUrl());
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

    /** The messages stored in a stream of a group, oldest first. */
    public synchronized List<String> messages(String group, String stream) {
        Stream s = streams.get(group + "|" + stream);
        return s == null ? new ArrayList<>() : new ArrayList<>(s.messages);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        JsonObject request = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        String group = request.get("logGroupName").getAsString();
        JsonObject response = new JsonObject();
        if ("Logs_20140328.DescribeLogStreams".equals(target)) {
            String prefix = request.has("logStreamNamePrefix") ? request.get("logStreamNamePrefix").getAsString() : "";
            JsonArray list = new JsonArray();
            // Any group name is accepted, and a group that does not exist gives an empty list,
            // where CloudWatch Logs answers ResourceNotFoundException; orderBy, limit and paging
            // are not read, and each stream is returned with only its name and upload token.
            for (String key : streams.keySet()) {
                String name = key.substring(key.indexOf('|') + 1);
                if (key.startsWith(group + "|") && name.startsWith(prefix)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("logStreamName", name);
                    if (streams.get(key).token != null) {
                        item.addProperty("uploadSequenceToken", streams.get(key).token);
                    }
                    list.add(item);
                }
            }
            response.add("logStreams", list);
        } else if ("Logs_20140328.CreateLogStream".equals(target)) {
            String key = group + "|" + request.get("logStreamName").getAsString();
            // Log groups are never created or checked here, so a stream can be made in any group;
            // the service answers ResourceNotFoundException when the group does not exist.
            if (streams.putIfAbsent(key, new Stream()) != null) {
                reply(exchange, 400, error("ResourceAlreadyExistsException", "The specified log stream already exists"));
                return;
            }
        } else if ("Logs_20140328.PutLogEvents".equals(target)) {
            Stream stream = streams.get(group + "|" + request.get("logStreamName").getAsString());
            if (stream == null) {
                reply(exchange, 400, error("ResourceNotFoundException", "The specified log stream does not exist"));
                return;
            }
            String token = request.has("sequenceToken") ? request.get("sequenceToken").getAsString() : null;
            if (stream.token != null && !stream.token.equals(token)) {
                JsonObject invalid = error("InvalidSequenceTokenException", "The given sequenceToken is invalid");
                invalid.addProperty("expectedSequenceToken", stream.token);
                reply(exchange, 400, invalid);
                return;
            }
            // Only each event's message is kept; the service also stores each event's timestamp,
            // which is dropped here.
            for (JsonElement event : request.getAsJsonArray("logEvents")) {
                stream.messages.add(event.getAsJsonObject().get("message").getAsString());
            }
            stream.puts++;
            stream.token = String.format("%056d", stream.puts);
            response.addProperty("nextSequenceToken", stream.token);
        } else {
            reply(exchange, 400, error("UnknownOperationException", String.valueOf(target)));
            return;
        }
        reply(exchange, 200, response);
    }

    private static JsonObject error(String type, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("__type", type);
        error.addProperty("message", message);
        return error;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
