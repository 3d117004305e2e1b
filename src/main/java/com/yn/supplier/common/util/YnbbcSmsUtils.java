/*
 * Static client for an external SMS HTTP service: it sends messages, and it sends, checks and
 * removes verification codes for a mobile number. Every request creates a new OkHttpClient,
 * carries a fixed system name, and targets the base URL that Spring injects into a static field,
 * so calls work only after the component exists. Non-2xx statuses and I/O errors are both turned
 * into YnacErrorException with code YNAC_207001.
 */
package com.yn.supplier.common.util;

import com.alibaba.fastjson.JSON;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 短信服务工具类
 **/
@Component
public class YnbbcSmsUtils {
    private static String SMS_HTTP;

    @Value("${sms_http}")
    public void setSMS_HTTP(String sms_http) {
        this.SMS_HTTP = sms_http;
    }

    /**
     * Sends a GET with mobile, code and system as query parameters. Boolean.valueOf is true only
     * for a body of "true" in any letter case, so "TRUE" gives true while "1" or an empty body
     * gives false.
     */
    public static Boolean checkSmsVCode(String mobile, String verificationCode) {
        OkHttpClient client = new OkHttpClient();

        HttpUrl url = HttpUrl.parse(SMS_HTTP + "/sms/check").newBuilder()
                .addQueryParameter("mobile", mobile)
                .addQueryParameter("verificationCode", verificationCode)
                .addQueryParameter("system", getSystemName())
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;
        String json = null;
        try {
            response = client.newCall(request).execute();
            // Closed here because the body will not be read. The exception carries the response
            // description, and since it is unchecked it passes the IOException catch unchanged.
            if (!response.isSuccessful()) {
                response.close();
                throw new YnacErrorException(YnacError.YNAC_207001, response.toString());
            }
            json = response.body().string();
        } catch (IOException e) {
            throw new YnacErrorException(YnacError.YNAC_207001);
        }

        return Boolean.valueOf(json);
    }

    /**
     * Posts mobile, content and system as a JSON object serialized with fastjson.
     */
    public static void sendSms(String mobile, String content) {
        OkHttpClient client = new OkHttpClient();
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("content", content);
        map.put("system", getSystemName());
        String postBody = JSON.toJSONString(map);

        Request request = new Request.Builder()
                .url(SMS_HTTP + "/sms/send")
                .post(RequestBody.create(MEDIA_TYPE_JSON, postBody))
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // Closing before the status check works because only the already-received status code
            // is read afterwards.
            response.close();
            if (!response.isSuccessful()) {
                throw new YnacErrorException(YnacError.YNAC_207001);
            }
        } catch (IOException e) {
            throw new YnacErrorException(YnacError.YNAC_207001);
        }
    }

    /**
     * Returns the raw response body unparsed, in whatever format the service sends.
     */
    public static String sendSmsVcode(String mobile) {
        OkHttpClient client = new OkHttpClient();

        HttpUrl url = HttpUrl.parse(SMS_HTTP + "/sms/send_vc").newBuilder()
                .addQueryParameter("mobile", mobile)
                .addQueryParameter("system", getSystemName())
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;
        String json = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new YnacErrorException(YnacError.YNAC_207001, response.toString());
            }
            json = response.body().string();
        } catch (IOException e) {
            throw new YnacErrorException(YnacError.YNAC_207001);
        }
        return json;
    }

    /**
     * Posts mobile and system as JSON to the removal endpoint; a failed status throws with no
     * response detail.
     */
    public static void removeSmsVcode(String mobile) {
        OkHttpClient client = new OkHttpClient();
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("system", getSystemName());
        String postBody = JSON.toJSONString(map);

        Request request = new Request.Builder()
                .url(SMS_HTTP + "/sms/remove")
                .post(RequestBody.create(MEDIA_TYPE_JSON, postBody))
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            response.close();
            if (!response.isSuccessful()) {
                throw new YnacErrorException(YnacError.YNAC_207001);
            }
        } catch (IOException e) {
            throw new YnacErrorException(YnacError.YNAC_207001);
        }
    }

    /**
     * Sent as the system field of every request.
     */
    private static String getSystemName() {
        return "goodnight";
    }

    /**
     * Manual entry point that requests one verification code.
     */
    public static void main(String[] args) {
        sendSmsVcode("13800000000");
    }
}
