/*
 * Sends the app's requests to the server. Each public method gathers its fields and hands them to
 * postForm, which builds a URL-encoded body; the read report instead goes as JSON straight to
 * post. post appends the endpoint name to the server_url resource and writes the body with a fixed
 * length. It returns true for status 200 and false for any other status or any exception, so
 * callers get a plain boolean. All methods are static, share no state and do blocking network I/O,
 * so they run off the main thread, as in the intent service that calls sendFeedback.
 */
package com.jalvovik.apartment.utils;

import android.content.Context;
import android.util.Log;

import com.jalvovik.apartment.R;

import org.json.JSONObject;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calls to the app server, whose base address is the server_url string resource. Each call is a
 * POST and succeeds only when the server answers 200.
 */
public class ServerUtilities {

    private static final String TAG = "ServerUtilities";
    /**
     * Used for both connect and read, so one call can wait up to about 30 seconds before failing.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final String FORM_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String JSON_TYPE = "application/json; charset=UTF-8";

    public static boolean register(Context context, String name, String phone, String country,
                                   String token, String macId, String secret) {
        // register and refresh_token send the same six fields and differ only in the endpoint.
        return postForm(context, "register", deviceParams(name, phone, country, token, macId, secret));
    }

    public static boolean refreshToken(Context context, String name, String phone, String country,
                                       String token, String macId, String secret) {
        return postForm(context, "refresh_token", deviceParams(name, phone, country, token, macId, secret));
    }

    public static boolean registerCommUpdates(Context context, String macId, String token, int categoryId,
                                              String categoryName, String subscription, String otp) {
        // LinkedHashMap keeps insertion order, so the body lists the fields in the order they are
        // put.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mac_id", macId);
        params.put("token", token);
        // For example, category 3 is sent as "3".
        params.put("category_id", String.valueOf(categoryId));
        params.put("category_name", categoryName);
        params.put("subscription", subscription);
        params.put("otp", otp);
        return postForm(context, "comm_updates", params);
    }

    public static boolean appPingToServer(Context context, String macId, String appVersion, String osVersion) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mac_id", macId);
        params.put("app_version", appVersion);
        params.put("os_version", osVersion);
        return postForm(context, "ping", params);
    }

    public static boolean sendJSONReadReport(Context context, JSONObject readReport) {
        // A null report fails without making any request.
        if (readReport == null) {
            return false;
        }
        return post(context, "read_report", readReport.toString(), JSON_TYPE);
    }

    public static boolean sendFeedback(Context context, String name, String message) {
        Map<String, String> params = new LinkedHashMap<>();
        // The install id from Utility, created on first use if it is not stored yet.
        params.put("mac_id", Utility.getMacId(context));
        params.put("name", name);
        params.put("message", message);
        return postForm(context, "feedback", params);
    }

    private static Map<String, String> deviceParams(String name, String phone, String country,
                                                    String token, String macId, String secret) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", name);
        params.put("phone", phone);
        params.put("country", country);
        params.put("token", token);
        params.put("mac_id", macId);
        params.put("secret", secret);
        return params;
    }

    /**
     * URL-encodes the fields as a form body; null values are left out.
     */
    private static boolean postForm(Context context, String endpoint, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value drops the whole pair, key included; for example, {a=1, b=null, c=x
                // y} gives "a=1&c=x+y".
                if (entry.getValue() == null) {
                    continue;
                }
                // The separator is written before every field except the first one written, so a
                // skipped first field leaves no leading '&'.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this is not expected; it still returns false like
            // the other failures.
            Log.e(TAG, "encoding failed " + e);
            return false;
        }
        return post(context, endpoint, body.toString(), FORM_TYPE);
    }

    private static boolean post(Context context, String endpoint, String body, String contentType) {
        HttpURLConnection conn = null;
        try {
            // The endpoint is appended as is, so server_url must end with its own path separator.
            URL url = new URL(context.getString(R.string.server_url) + endpoint);
            byte[] bytes = body.getBytes("UTF-8");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length mode sends Content-Length up front instead of buffering the body;
            // bytes.length counts UTF-8 bytes, not characters, so "é" counts as 2.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            // getResponseCode waits for the server's status; only 200 counts, so 201 or 204 also
            // return false.
            int status = conn.getResponseCode();
            Log.d(TAG, endpoint + " response " + status);
            return status == 200;
        } catch (Exception e) {
            // Everything is caught, including a malformed URL or a timeout, so callers only ever
            // see false.
            Log.e(TAG, endpoint + " failed " + e);
            return false;
        } finally {
            // disconnect runs on both success and failure; conn is null when the URL could not be
            // built.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
