/*
 * Registers the trace report and fingerprint routes. dataUpload keeps a batch only when
 * Content-MD5 equals the body's lowercase hex MD5 and Authorization equals the lowercase hex
 * HMAC-SHA1, under SECRET, of "POST", that MD5, content type, date and cms-signature joined by
 * newlines; each event then goes to events. getFp records every body, even when it answers 500,
 * and returns the first 13 hex digits of SHA-256 of "seed_id/device_id".
 */
package com.torvinor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in back ends of the tracer and the device fingerprint, under the data domain (data_report_domain):
 * the trace report server (dataUpload: checks the body's MD5 and HMAC-SHA1 signature, keeps the events;
 * data "trace_report_code" makes it answer that code instead), and the fingerprint server (getExtList:
 * data "device_fp_ext_list" / "device_fp_pkg_list"; getFp: one fingerprint per seed and device id, data
 * "device_fp_fail" makes it answer 500).
 */
public final class TraceBackend {

    /** The trace events received, and the fingerprint requests' bodies, in order, as JSON texts. */
    public static final List<String> events = new ArrayList<>();
    public static final List<String> fingerprintRequests = new ArrayList<>();

    /** The signing secret the SDK's TraceReportWorker shares with this server. */
    private static final String SECRET = "YOUR_HMAC_SECRET";

    static void register(StubServer server) {
        server.route("/report/dataUpload", request -> {
            String body = request.bodyText();
            String md5 = request.headers.getOrDefault("content-md5", "");
            String signed = "POST\n" + md5 + "\n" + request.headers.get("content-type") + "\n"
                    + request.headers.get("date") + "\n" + request.headers.get("cms-signature");
            JsonObject answer = new JsonObject();
            JsonElement code = server.data.get("trace_report_code");
            if (!md5.equals(hex("MD5", body)) || !hmacSha1(signed).equals(request.headers.get("authorization"))) {
                answer.addProperty("code", -1);
                answer.addProperty("message", "bad signature");
            } else if (code != null) {
                answer.add("code", code);
                answer.addProperty("message", "report refused");
            } else {
                JsonArray received = JsonParser.parseString(body).getAsJsonArray();
                synchronized (events) {
                    received.forEach(event -> events.add(event.toString()));
                }
                received.forEach(event -> System.out.println("[trace] " + event));
                answer.addProperty("code", 0);
                answer.addProperty("message", "OK");
            }
            System.out.println("[trace] answer " + answer);
            return StubServer.Answer.json(answer);
        });
        server.route("/report/device-fp/api/getExtList", request -> {
            JsonObject data = new JsonObject();
            data.add("ext_list", listOf(server, "device_fp_ext_list"));
            data.add("pkg_list", listOf(server, "device_fp_pkg_list"));
            return StubServer.Answer.ok(data);
        });
        server.route("/report/device-fp/api/getFp", request -> {
            JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
            synchronized (fingerprintRequests) {
                fingerprintRequests.add(body.toString());
            }
            System.out.println("[device-fp] " + body);
            if (server.data.has("device_fp_fail")) {
                return new StubServer.Answer(500, "{\"retcode\":-1,\"message\":\"fingerprint server down\"}");
            }
            JsonObject data = new JsonObject();
            String seed = body.get("seed_id").getAsString() + "/" + body.get("device_id").getAsString();
            data.addProperty("device_fp", hex("SHA-256", seed).substring(0, 13));
            data.addProperty("code", 200);
            System.out.println("[device-fp] answer " + data);
            return StubServer.Answer.ok(data);
        });
    }

    private static JsonElement listOf(StubServer server, String key) {
        return server.data.has(key) ? server.data.get(key) : new JsonArray();
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmacSha1(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return String.format("%040x", new BigInteger(1, mac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
