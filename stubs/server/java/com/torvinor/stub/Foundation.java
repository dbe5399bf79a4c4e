/*
 * Registers three routes on the stub server: product config in the ok envelope (or retcode -1
 * without data), DNS answers from data "dns" with ttl defaulting to 60, and an echo.
 */
package com.torvinor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in back ends of the start and the net module: the config server's product config
 * (data "product_config"), the HTTP DNS server (data "dns": host to addresses, "dns_ttl"), and an
 * echo of any request.
 */
final class Foundation {

    static void register(StubServer server) {
        server.route("/config/combo/config/product", request -> {
            JsonElement config = server.data.get("product_config");
            if (config == null) {
                return new StubServer.Answer(200, "{\"retcode\":-1,\"message\":\"no product config for this app\"}");
            }
            return StubServer.Answer.ok(config);
        });
        server.route("/dns/resolve", request -> {
            String host = request.query.getOrDefault("host", "");
            JsonObject names = server.data.has("dns") ? server.data.getAsJsonObject("dns") : new JsonObject();
            int ttl = server.data.has("dns_ttl") ? server.data.get("dns_ttl").getAsInt() : 60;
            JsonObject answer = new JsonObject();
            answer.addProperty("host", host);
            answer.addProperty("client_ip", "127.0.0.1");
            answer.addProperty("ttl", ttl);
            answer.addProperty("origin_ttl", ttl);
            answer.addProperty("type", 1);
            answer.add("ips", names.has(host) ? names.get(host) : new JsonArray());
            return StubServer.Answer.json(answer);
        });
        server.route("/echo", request -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("method", request.method);
            answer.addProperty("host", request.headers.get("host"));
            answer.addProperty("path", request.path);
            answer.addProperty("body", request.bodyText());
            return StubServer.Answer.json(answer);
        });
    }
}
