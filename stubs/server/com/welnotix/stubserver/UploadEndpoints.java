/*
 * Stand-in for the app's server and for the picture store it hands uploads to: upload grants
 * (photo/token, photo/accuse_token, photo/star_video_token, photo/nest_audio_token for a private
 * chat's voice message, as UploadTokenResult with the form-upload address in
 * "action"), the form upload itself (answered as UpYun answers: code 200 and the stored path in
 * "url"), the avatar upload (user/android_pic/TOKEN/TYPE, a raw file body, as PickImageHelper
 * posts it) and the stored files, kept in the "uploads" folder beside the data file and served
 * back at /upload/file/NAME.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.fail;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class UploadEndpoints {

    /** Where stored files are served, and the prefix of the paths the uploads answer. */
    static final String FILE_PATH = "/upload/file/";
    private static final long GRANT_MILLIS = 30L * 60 * 1000;

    private final StubServer server;

    UploadEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        // APIConfig.getApiHost() host
        routes.put("photo/token", call -> grant("img-album", call));
        routes.put("photo/accuse_token", call -> grant("img-accuse", call));
        routes.put("photo/star_video_token", call -> grant("video-star", call));
        routes.put("photo/nest_audio_token", call -> grant("audio-nest", call));
        routes.put("user/android_pic", this::avatar);
        // the "action" address the grants give, and the stored files
        routes.put("upload/put", this::formUpload);
        routes.put("upload/file", this::file);
    }

    /**
     * photo/token?access_token, photo/accuse_token?access_token: UploadTokenResult {policy (base64
     * JSON of the bucket and expiry), signature (kept in upload_grants for the user), action (the
     * form-upload address here)}.
     */
    private StubServer.Reply grant(String bucket, StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        String signature = AccountEndpoints.token();
        server.state().uploadGrants.put(signature, user.id);
        server.save();
        JsonObject policy = new JsonObject();
        policy.addProperty("bucket", bucket);
        policy.addProperty("expiration", (System.currentTimeMillis() + GRANT_MILLIS) / 1000);
        JsonObject data = new JsonObject();
        data.addProperty("policy", Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8)));
        data.addProperty("signature", signature);
        data.addProperty("action", call.origin + "/upload/put/" + bucket);
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * upload/put/BUCKET (multipart form: policy, signature, file): stores the file when the
     * signature was granted (each grant serves one batch, so it stays); answers {code 200, url:
     * /upload/file/NAME}, or code 401 for an unknown signature and 400 without a file.
     */
    private StubServer.Reply formUpload(StubServer.Call call) throws IOException {
        String boundary = call.contentType == null ? null : call.contentType.replaceFirst(".*boundary=", "");
        String signature = null;
        byte[] file = null;
        String suffix = ".jpg";
        if (boundary != null && call.body != null) {
            // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
            String body = new String(call.body, StandardCharsets.ISO_8859_1);
            for (String part : body.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                if (headers.contains("name=\"signature\"")) signature = content;
                if (headers.contains("name=\"file\"")) {
                    file = content.getBytes(StandardCharsets.ISO_8859_1);
                    // The store keeps the posted file's suffix (an .aac voice message stays one), as UpYun's save key does.
                    Matcher name = Pattern.compile("filename=\"[^\"]*(\\.[A-Za-z0-9]{1,8})\"").matcher(headers);
                    if (name.find()) suffix = name.group(1);
                }
            }
        }
        JsonObject answer = new JsonObject();
        if (signature == null || !server.state().uploadGrants.containsKey(signature)) {
            answer.addProperty("code", 401);
            answer.addProperty("message", "unknown signature");
        } else if (file == null || file.length == 0) {
            answer.addProperty("code", 400);
            answer.addProperty("message", "no file");
        } else {
            answer.addProperty("code", 200);
            answer.addProperty("message", "ok");
            answer.addProperty("url", store(file, suffix));
        }
        return ok(answer);
    }

    /**
     * user/android_pic/TOKEN/TYPE (the picture as the whole body): stores it and answers
     * UserEditResult {data {pic_url: its address here}}; user/edit then makes it the avatar.
     * 30406 for an empty body.
     */
    private StubServer.Reply avatar(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.segment(0));
        if (user == null) return tokenExpired();
        if (call.body == null || call.body.length == 0) return fail(Codes.PARAMETER_NOT_VALID, Codes.PARAMETER_NOT_VALID_MSG);
        JsonObject data = new JsonObject();
        data.addProperty("pic_url", call.origin + store(call.body, ".jpg"));
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /** upload/file/NAME: the stored file; 404 when there is none. */
    private StubServer.Reply file(StubServer.Call call) throws IOException {
        File file = uploadedFile(server, FILE_PATH + call.segment(0));
        if (file == null) return new StubServer.Reply(404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
        return new StubServer.Reply(200, "image/jpeg", Files.readAllBytes(file.toPath()));
    }

    /** Writes bytes to a new file (name ending in suffix) in the uploads folder; answers its path here. */
    private String store(byte[] bytes, String suffix) throws IOException {
        File folder = folder(server);
        if (!folder.exists() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
        String name = AccountEndpoints.token() + suffix;
        Files.write(new File(folder, name).toPath(), bytes);
        return FILE_PATH + name;
    }

    /** Keeps a file posted to another endpoint (a picture part) and answers the address it is served back at. */
    static String keep(StubServer server, StubServer.Call call, byte[] bytes) throws IOException {
        return call.origin + new UploadEndpoints(server).store(bytes, ".jpg");
    }

    private static File folder(StubServer server) {
        return new File(server.getDataFile().getAbsoluteFile().getParentFile(), "uploads");
    }

    /** The stored file a path (/upload/file/NAME, as the uploads answer it) names, or null. */
    static File uploadedFile(StubServer server, String path) {
        if (path == null || !path.startsWith(FILE_PATH)) return null;
        String name = path.substring(FILE_PATH.length());
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        File file = new File(folder(server), name);
        return file.isFile() ? file : null;
    }
}
