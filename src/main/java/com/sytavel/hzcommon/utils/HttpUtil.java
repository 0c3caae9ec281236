/*
 * Performs HTTP requests off the calling thread and delivers the parsed JSON reply to a callback
 * on the Android main thread. httpPost and httpGet only choose the method for request, which
 * starts a new thread per call. GET carries params in the query string built by getGetUrl, while
 * any other method sends them as a JSON body. The callback receives null whenever the status is
 * not 200 or any step throws.
 */
package com.sytavel.hzcommon.utils;

import android.os.Handler;
import android.os.Looper;

import com.sytavel.hzcommon.log.HZSDKLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {
    //HTTP请求回调
    public interface Callback {
        void onResponse(JSONObject response);
    }

    public static void httpPost(final String url, final String token, final Map<String, Object> params, final Callback callback) {
        request(url, token, "POST", params, callback);
    }

    public static void httpGet(final String url, final String token, final Map<String, Object> params, final Callback callback) {
        request(url, token, "GET", params, callback);
    }

    /**
     * Appends each entry as key=value, with a leading ? before the first and & before the rest, in
     * the map's iteration order; base with {a=1, b=2} may give base?a=1&b=2. Null params return
     * url unchanged.
     */
    public static String getGetUrl(final String url, final Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(url);
        if (params == null)
            return sb.toString();

        boolean init = true;
        for (String key : params.keySet()) {
            sb.append(init ? "?" : "&");
            sb.append(key);
            sb.append("=");
            sb.append(params.get(key));
            init = false;
        }

        return sb.toString();
    }

    public static void request(final String url, final String token, final String method, final Map<String, Object> params, final Callback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                BufferedReader br = null;
                JSONObject rsp = null;

                try {
                    // A malformed url throws here and the callback gets null; for GET the URL is
                    // then rebuilt in its query-string form.
                    URL destUrl = new URL(url);
                    if (method.equals("GET"))
                        destUrl = new URL(getGetUrl(url, params));

                    conn = (HttpURLConnection) destUrl.openConnection();
                    // Both waits are capped at 30 s; a timeout throws into the catch below, so the
                    // callback gets null.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");
                    if (token != null) {
                        conn.setRequestProperty("Authorization", token);
                    }
                    conn.setRequestMethod(method);
                    if (!method.equals("GET")) {
                        conn.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                        // The body is the whole params map as one JSON object, for example
                        // {"log":"[...]"} from the remote log printer.
                        JSONObject jsonParam = new JSONObject(params);
                        wr.write(jsonParam.toString().getBytes());
                        wr.flush();
                    }

                    int rspCode = conn.getResponseCode();
                    HZSDKLog.d(String.format("HTTP responseCode %d", rspCode));
                    // Only status 200 is read; any other code, including other 2xx codes, leaves
                    // rsp null. Lines are joined without separators, and a body that is not a JSON
                    // object throws, which also yields null.
                    if (rspCode == HttpURLConnection.HTTP_OK) {
                        br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        rsp = new JSONObject(sb.toString());
                        // The reply's Authorization header is copied into the result under token,
                        // replacing any token key the body had.
                        String rspToken = conn.getHeaderField("Authorization");
                        if (rspToken != null) {
                            rsp.put("token", rspToken);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }

                    // The copy is needed because the inner Runnable can capture only effectively
                    // final locals. Posting to the main looper runs the callback on the UI thread,
                    // and its exceptions are caught so that they do not propagate on that thread.
                    final JSONObject finalRsp = rsp;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onResponse(finalRsp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        })).start();
    }
}
