/*
 * Stand-in for the maker's cloud endpoint the home-screen widgets ask for their boiler's status: POST {userID, deviceID}
 * -> {successCode, response: {macAddress, additionalValue, status}}, answered from the stand-in cloud's accounts and
 * the linked boiler's state. successCode 5 with the status: one object, or a list per room for an 011 boiler (room
 * type "4"); 0 no user or device sent, 1 unknown user, 2 the device is not the user's boiler, 3 the boiler is offline.
 * A POST with no body (the widget's connectivity check) gets 200 alone. Here it is an HTTP server on 127.0.0.1;
 * start() gives the address to put in Constants.WIDGET_STATUS_URL.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class WidgetStatusServer {

    private final Gson gson = new Gson();
    private HttpServer server;

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/prod/status", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/prod/status";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request;
        try (InputStream in = exchange.getRequestBody()) {
            request = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        byte[] body = request.isEmpty() ? new byte[0] : answer(request).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String requestJson) {
        JsonObject req = JsonParser.parseString(requestJson).getAsJsonObject();
        String userID = text(req, "userID");
        String deviceID = text(req, "deviceID");
        if (userID == null || userID.isEmpty() || deviceID == null || deviceID.isEmpty()) return code(0);
        StandInCloud.Account a = StandInCloud.account(userID);
        if (a == null) return code(1);
        StandInCloud.Boiler b = StandInCloud.boiler(a.deviceID);
        if (b == null || !b.deviceID.equalsIgnoreCase(deviceID)) return code(2);
        if (!b.online) return code(3);

        JsonObject r = new JsonObject();
        r.addProperty("macAddress", b.deviceID.substring(0, 12));
        r.addProperty("additionalValue", b.deviceID.substring(12));
        if ("011".equals(b.thingsType)) {
            List<Object> rooms = new ArrayList<>();
            for (StandInBoiler.Room room : b.device.rooms) {
                rooms.add(b.device.status(room));
            }
            r.add("status", gson.toJsonTree(rooms));
        } else {
            r.add("status", gson.toJsonTree(b.device.status(b.device.rooms.get(0))));
        }
        JsonObject answer = code(5);
        answer.add("response", r);
        return answer;
    }

    private static JsonObject code(int successCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("isSuccess", successCode == 5);
        answer.addProperty("successCode", successCode);
        return answer;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
