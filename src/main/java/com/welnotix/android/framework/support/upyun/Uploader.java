package com.welnotix.android.framework.support.upyun;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form upload of a file to UpYun with a policy and signature the app's server issued. UpYun
 * answers with JSON whose "url" is the stored file's path.
 */
public class Uploader {

    public static final String API_HOST = "https://v0.api.upyun.com";

    /**
     * Uploads to the bucket on UpYun's form API; the answer is the stored file's path.
     */
    public static String upload(String policy, String signature, String bucket, String filePath) throws UpYunException {
        return uploadTo(API_HOST + "/" + bucket, policy, signature, filePath);
    }

    /**
     * Uploads to the given form-upload address.
     */
    public static String uploadTo(String actionUrl, String policy, String signature, String filePath) throws UpYunException {
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("policy", policy)
                .addFormDataPart("signature", signature)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        HttpRequest.HttpRequestResult result = HttpRequest.doPost(actionUrl, null, body);
        if (result == null) {
            throw new UpYunException(-1, "upload failed: no answer from " + actionUrl);
        }
        try {
            String text = StringUtils.readString(result.getStream());
            JSONObject json = new JSONObject(text != null ? text : "{}");
            int code = json.optInt("code", result.getCode());
            if (result.getCode() != 200 || code != 200) {
                throw new UpYunException(code, json.optString("message", "upload failed"));
            }
            String url = json.optString("url", null);
            if (StringUtils.isEmpty(url)) {
                throw new UpYunException(code, "upload answer has no url");
            }
            return url;
        } catch (JSONException e) {
            throw new UpYunException(result.getCode(), "bad upload answer: " + e.getMessage());
        } finally {
            result.close();
        }
    }
}
