/*
 * Stand-in for the app's server and for the upload service it grants uploads to (UpYun's form
 * upload): upload grants (photo/star_video_token), the form upload they allow, and the stored
 * files served back, as cloudapi.PublicAPI and framework.support.upyun.SyncUploadUtils/Uploader
 * call them. Files are kept in the "uploads" folder beside the data file.
 */
package com.welnotix.stubserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

import static com.welnotix.stubserver.AccountEndpoints.tokenExpired;
import static com.welnotix.stubserver.StubServer.ok;
import static com.welnotix.stubserver.StubServer.success;

class UploadEndpoints {

    private final StubServer server;

    UploadEndpoints(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Endpoint> routes) {
        routes.put("photo/star_video_token", this::starVideoGrant);
        routes.put("upload/form", this::formUpload);
        routes.put("upload/file", this::file);
    }

    /**
     * photo/star_video_token?access_token: UploadTokenResult {data {policy, signature, action}}, a
     * grant for one upload to the "video-star" bucket at action (this server's upload/form);
     * 30405 bad token.
     */
    private StubServer.Reply starVideoGrant(StubServer.Call call) throws IOException {
        ServerState.User user = server.state().userByToken(call.param("access_token"));
        if (user == null) return tokenExpired();
        ServerState.UploadGrant grant = new ServerState.UploadGrant();
        grant.policy = AccountEndpoints.token();
        grant.signature = ServerState.hashPassword(grant.policy + user.id);
        grant.userId = user.id;
        grant.bucket = "video-star";
        server.state().uploadGrants.add(grant);
        server.save();
        JsonObject data = new JsonObject();
        data.addProperty("policy", grant.policy);
        data.addProperty("signature", grant.signature);
        data.addProperty("action", call.origin + "/upload/form");
        JsonObject answer = success();
        answer.add("data", data);
        return ok(answer);
    }

    /**
     * upload/form (multipart: policy, signature, file): as the upload service answers, code 200
     * and the stored file's url; the grant is used up. 401 for a policy and signature the server
     * did not issue, 400 without a file.
     */
    private StubServer.Reply formUpload(StubServer.Call call) throws IOException {
        Iterator<ServerState.UploadGrant> grants = server.state().uploadGrants.iterator();
        ServerState.UploadGrant grant = null;
        while (grants.hasNext()) {
            ServerState.UploadGrant candidate = grants.next();
            if (candidate.policy.equals(call.param("policy")) && candidate.signature.equals(call.param("signature"))) {
                grant = candidate;
                grants.remove();
                break;
            }
        }
        JsonObject answer = new JsonObject();
        StubServer.Upload file = call.files.get("file");
        if (grant == null || file == null) {
            answer.addProperty("code", grant == null ? 401 : 400);
            answer.addProperty("message", grant == null ? "policy not issued" : "no file");
            return new StubServer.Reply(grant == null ? 401 : 400, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
        answer.addProperty("code", 200);
        answer.addProperty("message", "ok");
        answer.addProperty("url", store(server, call, file, grant.bucket + "-" + grant.userId));
        server.save();
        return ok(answer);
    }

    /** upload/file/NAME: a stored file, as it was posted; 404 when there is none. */
    private StubServer.Reply file(StubServer.Call call) throws IOException {
        String name = call.segment(0);
        File file = name == null || name.contains("..") ? null : new File(folder(server), name);
        if (file == null || !file.isFile()) {
            return new StubServer.Reply(404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
        }
        String type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        return new StubServer.Reply(200, type, Files.readAllBytes(file.toPath()));
    }

    /**
     * Keeps a posted file in the uploads folder under a new name that starts with prefix and keeps
     * the file's extension, and answers the URL it is served back at.
     */
    static String store(StubServer server, StubServer.Call call, StubServer.Upload upload, String prefix) throws IOException {
        File folder = folder(server);
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
        int dot = upload.fileName.lastIndexOf('.');
        String extension = dot < 0 ? "" : upload.fileName.substring(dot).toLowerCase();
        File file = new File(folder, prefix + "-" + AccountEndpoints.token().substring(0, 12) + extension);
        Files.write(file.toPath(), upload.bytes);
        return call.origin + "/upload/file/" + file.getName();
    }

    private static File folder(StubServer server) {
        return new File(server.getDataFile().getAbsoluteFile().getParentFile(), "uploads");
    }
}
