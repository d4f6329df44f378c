/*
 * Stand-in for the boiler's access-point mode: while the boiler offers its own Wi-Fi ("NR" + 7 characters), it
 * answers the app's set-up commands, POST {command_id, command_type, request_value, data} -> {response_value, data},
 * from its own state: its product id, the networks it sees and the network it joined. Here it is an HTTP server on
 * 127.0.0.1; start() gives the address to put in Constants.INC_REQUEST_URL.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ApModeServer {

    private String deviceID;
    /** The product id written in the boiler: "" until "productid set" writes its id. */
    private String productId;
    private final JsonArray seen = new JsonArray();
    private JsonArray scanned = new JsonArray();
    private JsonObject joined;
    private HttpServer server;

    /** A network in the boiler's reach; security as the boiler reports it, e.g. "WPA2-PSK" or "OPEN". */
    public ApModeServer sees(String ssid, String bssid, int rssi, int ch, String security) {
        JsonObject n = new JsonObject();
        n.addProperty("ssid", ssid);
        n.addProperty("bssid", bssid);
        n.addProperty("rssi", String.valueOf(rssi));
        n.addProperty("ch", String.valueOf(ch));
        n.addProperty("security", security);
        n.addProperty("pairwise", security.contains("OPEN") ? "NONE" : "CCMP");
        n.addProperty("group", security.contains("OPEN") ? "NONE" : "CCMP");
        n.addProperty("wps", "0");
        n.addProperty("mode", "infra");
        synchronized (this) {
            seen.add(n);
        }
        return this;
    }

    /** The network goes out of the boiler's reach: a list scanned before still shows it, joining it fails. */
    public synchronized ApModeServer loses(String ssid) {
        for (int i = seen.size() - 1; i >= 0; i--) {
            if (seen.get(i).getAsJsonObject().get("ssid").getAsString().equals(ssid)) seen.remove(i);
        }
        return this;
    }

    /** A boiler fresh from the factory: no product id written yet. */
    public String start(String deviceID) throws IOException {
        return start(deviceID, false);
    }

    /** idWritten: the boiler was set up before and answers its id at once. */
    public synchronized String start(String deviceID, boolean idWritten) throws IOException {
        this.deviceID = deviceID;
        this.productId = idWritten ? deviceID : "";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/process_data.json", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/process_data.json";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String productId() {
        return productId;
    }

    /** The network the boiler joined, or null. */
    public synchronized String joinedSsid() {
        return joined == null ? null : joined.get("ssid").getAsString();
    }

    public synchronized String joinedPassword() {
        return joined == null ? null : joined.get("password").getAsString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        byte[] body = answer(request).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(JsonObject request) {
        String command = request.get("command_type").getAsString() + " " + request.get("request_value").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("response_value", "ok");
        switch (command) {
            case "validproduct get":
                answer.addProperty("data", "");
                break;
            case "scan set":
                scanned = seen.deepCopy();
                answer.addProperty("data", "");
                break;
            case "productid get":
                answer.addProperty("data", productId);
                break;
            case "productid set":
                productId = deviceID;
                answer.addProperty("data", "");
                break;
            case "scan get":
                JsonObject list = new JsonObject();
                list.add("scan list", scanned);
                answer.add("data", list);
                break;
            case "join set":
                JsonObject network = new JsonObject();
                for (JsonElement field : request.getAsJsonArray("data")) {
                    for (String key : field.getAsJsonObject().keySet()) {
                        network.add(key, field.getAsJsonObject().get(key));
                    }
                }
                String ssid = network.get("ssid").getAsString();
                if (!ssid.isEmpty() && !inReach(ssid)) {
                    answer.addProperty("response_value", "fail");
                } else if (!ssid.isEmpty()) {
                    joined = network;
                }
                answer.addProperty("data", "");
                break;
            default:
                answer.addProperty("response_value", "fail");
                answer.addProperty("data", "");
        }
        return answer;
    }

    private boolean inReach(String ssid) {
        for (JsonElement n : seen) {
            if (n.getAsJsonObject().get("ssid").getAsString().equals(ssid)) return true;
        }
        return false;
    }
}
