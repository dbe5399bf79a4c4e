package com.torvinor.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the object storage (Aliyun OSS) that the upload module writes to, path style
 * (/bucket/key) as the OSS SDK sends it to an endpoint that is no OSS host: put object and
 * multipart upload (initiate, upload part, complete). It serves the buckets named in the run's
 * data "oss_buckets" (names beginning with "oss-", the path prefix it owns) and keeps what it
 * receives in {@link #objects}; another bucket answers NoSuchBucket. Data "oss_refuse_part": a part
 * number that each multipart upload has refused once, as the storage does when a part comes in too
 * slowly (400 RequestTimeout, which the OSS SDK does not retry itself). Completing joins the
 * listed parts, each checked against the ETag it was answered with.
 */
public final class OssBackend {

    /** The stored objects by "bucket/key". */
    public static final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    /** The parts of each open multipart upload by upload id, by part number. */
    private static final Map<String, Map<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    /** "uploadId:partNumber" of the parts refused once. */
    private static final Set<String> refused = ConcurrentHashMap.newKeySet();

    private static final Pattern PART = Pattern.compile("<Part>.*?<PartNumber>(\\d+)</PartNumber>.*?</Part>", Pattern.DOTALL);
    private static final Pattern ETAG = Pattern.compile("<ETag>\"?([^<\"]*)\"?</ETag>");

    static void register(StubServer server) {
        // No request signature or Authorization header is checked here, while OSS refuses an
        // unsigned or wrongly signed request with 403.
        server.route("/oss-", request -> {
            String name = request.path.substring(1);
            String bucket = name.substring(0, name.indexOf('/') < 0 ? name.length() : name.indexOf('/'));
            String key = name.substring(bucket.length()).replaceFirst("^/", "");
            JsonElement buckets = server.data.get("oss_buckets");
            if (buckets == null || !buckets.getAsJsonArray().contains(new JsonPrimitive(bucket))) {
                return error(404, "NoSuchBucket", "The specified bucket does not exist.");
            }
            String uploadId = request.query.get("uploadId");
            if (request.method.equals("POST") && request.query.containsKey("uploads")) {
                String id = UUID.randomUUID().toString().replace("-", "");
                uploads.put(id, new ConcurrentHashMap<>());
                return xml("InitiateMultipartUploadResult", "<Bucket>" + bucket + "</Bucket><Key>" + key
                        + "</Key><UploadId>" + id + "</UploadId>");
            }
            if (request.method.equals("PUT") && uploadId != null) {
                Map<Integer, byte[]> parts = uploads.get(uploadId);
                if (parts == null) {
                    return error(404, "NoSuchUpload", "The specified upload does not exist.");
                }
                int number = Integer.parseInt(request.query.get("partNumber"));
                JsonElement refuse = server.data.get("oss_refuse_part");
                if (refuse != null && refuse.getAsInt() == number && refused.add(uploadId + ":" + number)) {
                    return error(400, "RequestTimeout", "Part " + number + " is refused once.");
                }
                parts.put(number, request.body);
                return etag(request.body);
            }
            if (request.method.equals("POST") && uploadId != null) {
                Map<Integer, byte[]> parts = uploads.remove(uploadId);
                if (parts == null) {
                    return error(404, "NoSuchUpload", "The specified upload does not exist.");
                }
                ByteArrayOutputStream object = new ByteArrayOutputStream();
                Matcher part = PART.matcher(request.bodyText());
                // Parts are joined in the order listed, with no check that part numbers ascend or
                // that each part but the last reaches the minimum size, both of which OSS refuses.
                while (part.find()) {
                    byte[] content = parts.get(Integer.parseInt(part.group(1)));
                    Matcher etag = ETAG.matcher(part.group());
                    if (content == null || !etag.find() || !md5(content).equalsIgnoreCase(etag.group(1))) {
                        return error(400, "InvalidPart", "Part " + part.group(1) + " was not uploaded with that ETag.");
                    }
                    object.writeBytes(content);
                }
                store(bucket + "/" + key, object.toByteArray());
                // This ETag is the MD5 of the whole object, while OSS does not give a multipart
                // object its content MD5 as ETag.
                return xml("CompleteMultipartUploadResult", "<Location>" + request.path + "</Location><Bucket>"
                        + bucket + "</Bucket><Key>" + key + "</Key><ETag>\"" + md5(object.toByteArray()) + "\"</ETag>");
            }
            if (request.method.equals("PUT")) {
                store(bucket + "/" + key, request.body);
                return etag(request.body);
            }
            return error(405, "MethodNotAllowed", "The stand-in storage does not serve " + request.method + " here.");
        });
    }

    private static void store(String name, byte[] content) {
        objects.put(name, content);
        System.out.println("[oss] stored " + name + ": " + content.length + " bytes, md5 " + md5(content));
    }

    private static StubServer.Answer etag(byte[] content) {
        StubServer.Answer answer = new StubServer.Answer(200, "");
        answer.headers.put("ETag", "\"" + md5(content) + "\"");
        return answer;
    }

    private static StubServer.Answer xml(String root, String members) {
        StubServer.Answer answer = new StubServer.Answer(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<"
                + root + ">" + members + "</" + root + ">");
        answer.headers.put("Content-Type", "application/xml");
        return answer;
    }

    private static StubServer.Answer error(int status, String code, String message) {
        StubServer.Answer answer = new StubServer.Answer(status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>"
                + code + "</Code><Message>" + message + "</Message><RequestId>stand-in</RequestId><HostId>localhost</HostId></Error>");
        answer.headers.put("Content-Type", "application/xml");
        return answer;
    }

    static String md5(byte[] content) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
