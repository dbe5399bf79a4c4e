package com.torvinor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * Stand-in back ends of the login module. The sign-in SDK's passport, under user_mihoyo_domain
 * ("/user/account/"): login answers the run's account (data "account": uid, token, name, mobile,
 * email, email_verified, real_name, adult, guest, is_new, type, cookie_token, banned), info its state,
 * guest_bind turns a guest into a formal account. The combo server, under api_sdk_domain
 * ("/sdk/combo/"): the init switches ("init_config"), the combo login of a channel account (it keeps
 * the combo tokens it gave), orders, the goods list ("goods", "goods_auth_key", "goods_error": a
 * retcode, or an HTTP status from 500), the products and price tiers ("products"), the device limit
 * ("device_limit": max and the devices seen) and the anti-addiction report (the play time added up
 * per user; an adult's cycle is stopped, a minor's gets "anti_addiction_interval" seconds, 300 by
 * default); and the CDN's goods file ("/cdn/combo/goods/"). Answers are {"retcode","message","data"}.
 */
final class AccountBackend {

    private static int orders;

    static void register(StubServer server) {
        server.route("/user/account/login", request -> {
            JsonObject body = body(request);
            JsonObject account = server.data.getAsJsonObject("account");
            if (account == null) {
                return error(-101, "no account signs in on this device");
            }
            if (body.has("uid") && !matches(account, body)) {
                return error(-102, "the kept login has expired");
            }
            return StubServer.Answer.ok(account);
        });
        server.route("/user/account/info", request -> {
            JsonObject account = signedIn(server, body(request));
            return account == null ? error(-102, "token invalid") : StubServer.Answer.ok(account);
        });
        server.route("/user/account/guest_bind", request -> {
            synchronized (server.data) {
                JsonObject account = signedIn(server, body(request));
                if (account == null) {
                    return error(-102, "token invalid");
                }
                if (!flag(account, "guest")) {
                    return error(-103, "not a guest account");
                }
                String guestId = account.get("uid").getAsString();
                String aid = String.valueOf(10_000_000 + Math.abs((guestId + ":bound").hashCode()) % 90_000_000);
                account.addProperty("uid", aid);
                account.addProperty("token", "tok-" + UUID.randomUUID());
                account.addProperty("guest", false);
                JsonObject data = new JsonObject();
                data.addProperty("guest_id", guestId);
                data.addProperty("aid", aid);
                data.add("token", account.get("token"));
                return StubServer.Answer.ok(data);
            }
        });
        server.route("/sdk/combo/init/config", request -> {
            JsonObject config = server.data.getAsJsonObject("init_config");
            return StubServer.Answer.ok(config != null ? config : JsonParser.parseString("{\"enable_user_center\":true,\"qr_enabled\":true}"));
        });
        server.route("/sdk/combo/login", request -> comboLogin(server, body(request)));
        server.route("/sdk/combo/order/create", request -> {
            JsonObject body = body(request);
            if (session(server, body) == null) {
                return error(-100, "combo token invalid");
            }
            JsonObject order = new JsonObject();
            order.addProperty("order_no", body.get("app_id").getAsString() + "-" + System.currentTimeMillis() + "-" + (++orders));
            order.addProperty("foreign_serial", "");
            order.addProperty("encode_order", Base64.getEncoder().encodeToString(body.toString().getBytes(StandardCharsets.UTF_8)));
            return StubServer.Answer.ok(order);
        });
        server.route("/sdk/combo/goods/list", request -> {
            JsonObject body = body(request);
            JsonElement error = server.data.get("goods_error");
            if (error != null && error.getAsInt() >= 500 && error.getAsInt() < 600) {
                return new StubServer.Answer(error.getAsInt(), "goods server down");
            }
            if (error != null) {
                return error(error.getAsInt(), "goods refused");
            }
            JsonElement key = server.data.get("goods_auth_key");
            if (key != null && !key.equals(body.get("auth_key"))) {
                return error(4003, "auth_key invalid");
            }
            JsonArray goods = new JsonArray();
            for (JsonElement item : list(server, "goods")) {
                JsonObject good = item.getAsJsonObject();
                if (listed(body, "goods_id_list", good.get("goods_id")) && listed(body, "goods_type_list", good.get("goods_type"))) {
                    goods.add(good);
                }
            }
            JsonObject data = new JsonObject();
            data.add("goods_list", goods);
            return StubServer.Answer.ok(data);
        });
        server.route("/cdn/combo/goods/", request -> {
            JsonObject file = new JsonObject();
            file.add("goods_list", list(server, "goods"));
            return StubServer.Answer.json(file);
        });
        server.route("/sdk/combo/product/list", request -> {
            JsonObject data = new JsonObject();
            data.add("product_list", products(server, body(request)));
            return StubServer.Answer.ok(data);
        });
        server.route("/sdk/combo/price_tier", request -> {
            JsonArray tiers = new JsonArray();
            for (JsonElement product : products(server, body(request))) {
                JsonObject tier = new JsonObject();
                tier.add("price_tier", product.getAsJsonObject().get("price_tier"));
                tier.add("price", product.getAsJsonObject().get("price"));
                tier.add("currency", product.getAsJsonObject().get("currency"));
                tiers.add(tier);
            }
            JsonObject data = new JsonObject();
            data.add("price_tier", tiers);
            return StubServer.Answer.ok(data);
        });
        server.route("/sdk/combo/device/limit", request -> {
            synchronized (server.data) {
                JsonObject body = body(request);
                if (session(server, body) == null) {
                    return error(-100, "combo token invalid");
                }
                JsonObject limit = server.data.has("device_limit") ? server.data.getAsJsonObject("device_limit") : new JsonObject();
                server.data.add("device_limit", limit);
                int max = limit.has("max") ? limit.get("max").getAsInt() : 3;
                JsonArray devices = limit.has("devices") ? limit.getAsJsonArray("devices") : new JsonArray();
                limit.add("devices", devices);
                if (!devices.contains(body.get("device"))) {
                    if (devices.size() >= max) {
                        return error(-3001, "device limit reached: " + devices.size() + " of " + max + " devices in use");
                    }
                    devices.add(body.get("device"));
                }
                JsonObject data = new JsonObject();
                data.addProperty("devices", devices.size());
                data.addProperty("max", max);
                return StubServer.Answer.ok(data);
            }
        });
        server.route("/sdk/combo/anti_addiction/report", request -> {
            synchronized (server.data) {
                JsonObject body = body(request);
                JsonObject account = session(server, body);
                if (account == null) {
                    return error(-100, "combo token invalid");
                }
                JsonObject played = server.data.has("anti_addiction_played") ? server.data.getAsJsonObject("anti_addiction_played") : new JsonObject();
                server.data.add("anti_addiction_played", played);
                String openId = body.get("open_id").getAsString();
                long total = (played.has(openId) ? played.get(openId).getAsLong() : 0) + body.get("play_time").getAsLong();
                played.addProperty(openId, total);
                JsonObject data = new JsonObject();
                data.addProperty("played", total);
                data.addProperty("stop", flag(account, "adult"));
                data.addProperty("interval", server.data.has("anti_addiction_interval") ? server.data.get("anti_addiction_interval").getAsInt() : 300);
                return StubServer.Answer.ok(data);
            }
        });
    }

    /** The channel's uid and token (data, a JSON text) against the run's account: a combo token for it, unless the account is banned. */
    private static StubServer.Answer comboLogin(StubServer server, JsonObject body) {
        JsonObject channel = JsonParser.parseString(body.get("data").getAsString()).getAsJsonObject();
        synchronized (server.data) {
            JsonObject account = server.data.getAsJsonObject("account");
            if (account == null || !matches(account, channel)) {
                return error(-102, "channel token invalid");
            }
            if (flag(account, "banned")) {
                return error(-104, "account banned");
            }
            String uid = account.get("uid").getAsString();
            String comboToken = UUID.randomUUID().toString().replace("-", "");
            JsonObject sessions = server.data.has("combo_sessions") ? server.data.getAsJsonObject("combo_sessions") : new JsonObject();
            sessions.addProperty(comboToken, uid);
            server.data.add("combo_sessions", sessions);
            JsonObject data = new JsonObject();
            data.addProperty("combo_id", String.valueOf(Math.abs((body.get("app_id") + ":" + uid).hashCode())));
            data.addProperty("open_id", uid);
            data.addProperty("combo_token", comboToken);
            data.addProperty("account_type", account.has("type") ? account.get("type").getAsInt() : 1);
            data.addProperty("guest", flag(account, "guest"));
            data.addProperty("is_new", flag(account, "is_new"));
            return StubServer.Answer.ok(data);
        }
    }

    /** The run's account when the body's open id and combo token are a session this server gave. */
    private static JsonObject session(StubServer server, JsonObject body) {
        JsonObject sessions = server.data.getAsJsonObject("combo_sessions");
        JsonObject account = server.data.getAsJsonObject("account");
        JsonElement token = body.get("combo_token");
        if (sessions == null || account == null || token == null || !sessions.has(token.getAsString())) {
            return null;
        }
        String openId = sessions.get(token.getAsString()).getAsString();
        return openId.equals(account.get("uid").getAsString()) && body.get("open_id").getAsString().equals(openId) ? account : null;
    }

    private static JsonObject signedIn(StubServer server, JsonObject body) {
        JsonObject account = server.data.getAsJsonObject("account");
        return account != null && matches(account, body) ? account : null;
    }

    private static boolean matches(JsonObject account, JsonObject given) {
        return account.get("uid").equals(given.get("uid")) && account.get("token").equals(given.get("token"));
    }

    private static boolean flag(JsonObject object, String name) {
        return object.has(name) && object.get(name).getAsBoolean();
    }

    /** Whether value is in the body's list of that name; an absent or empty list takes every value. */
    private static boolean listed(JsonObject body, String name, JsonElement value) {
        JsonElement list = body.get(name);
        return list == null || !list.isJsonArray() || list.getAsJsonArray().isEmpty() || list.getAsJsonArray().contains(value);
    }

    private static JsonArray list(StubServer server, String name) {
        return server.data.has(name) ? server.data.getAsJsonArray(name) : new JsonArray();
    }

    private static JsonArray products(StubServer server, JsonObject body) {
        JsonArray products = new JsonArray();
        String currency = body.has("currency") ? body.get("currency").getAsString() : "";
        for (JsonElement product : list(server, "products")) {
            if (currency.isEmpty() || currency.equals(product.getAsJsonObject().get("currency").getAsString())) {
                products.add(product);
            }
        }
        return products;
    }

    private static JsonObject body(StubServer.Request request) {
        return JsonParser.parseString(request.bodyText()).getAsJsonObject();
    }

    private static StubServer.Answer error(int retcode, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("retcode", retcode);
        answer.addProperty("message", message);
        return StubServer.Answer.json(answer);
    }
}
