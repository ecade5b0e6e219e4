package com.galtevex.weyiandroid.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the backend and hands the reply to its ApiCallback on the main thread:
 * onPositionChanged(100) when the request has ended (the callers' owners show their progress bar
 * before the request and hide it at 100), then onPositionValue(status, body) for every HTTP reply
 * (body null when an error status came without one), or onMessage(text) when no reply could be
 * had (no connection, timeout).
 *
 * A relative path is appended to SettingsManager.getApiUrl(); with absolute set, the path is the
 * whole URL (a task host's baseUrl + path). The stored token (SettingsManager.getToken(), saved
 * from the "Token" of the login/registration answer) goes with every request in the "Token"
 * header; the server answers a missing or stale one with 403 and {"Id":2}. A body is sent as JSON.
 */
public class ApiRequestTask extends AsyncTask<Void, Integer, String> {

    private final ApiCallback callback;
    private final HttpMethod method;
    private final String url;
    private final String token;
    private String body;
    private boolean listening;
    private int status;
    private String failure;

    public ApiRequestTask(Context context, Activity activity, ApiCallback callback, HttpMethod method, String path, boolean absolute) {
        this.callback = callback;
        this.method = method;
        // Services hand in a null context while no screen has bound them; the activity stands in.
        Context source = context != null ? context : activity;
        SettingsManager settings = source != null ? new SettingsManager(source.getApplicationContext()) : null;
        if (absolute || settings == null)
            this.url = path;
        else
            this.url = settings.getApiUrl() + path;
        this.token = settings != null ? settings.getToken() : "";
    }

    public void setBody(JSONObject data) {
        this.body = data != null ? data.toString() : null;
    }

    public void setBody(JSONArray data) {
        this.body = data != null ? data.toString() : null;
    }

    /**
     * A request made while the provider listens for a call (the connection's polls) runs in the
     * background of that call and reports no progress.
     */
    public void setListeningMode(boolean listening) {
        this.listening = listening;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(verb());
            connection.setRequestProperty("Accept", "application/json");
            if (token != null && !token.equals(""))
                connection.setRequestProperty("Token", token);
            if (body != null || method == HttpMethod.POST || method == HttpMethod.PUT || method == HttpMethod.POSTREGISTRATION) {
                byte[] data = (body != null ? body : "").getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // An error status without a body gives null, as no reply does for the callers.
            return in != null ? read(in) : null;
        } catch (Exception e) {
            failure = e.toString();
            Logger2.getInstance().log(method + " " + url + " failed: " + failure, 'e', "Weyi-ApiRequestTask.", true);
            return null;
        } finally {
            if (!listening) publishProgress(100);
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback != null) callback.onPositionChanged(values[0]);
    }

    @Override
    protected void onPostExecute(String reply) {
        if (callback == null) return;
        if (failure != null)
            callback.onMessage(failure);
        else
            callback.onPositionValue(status, reply);
    }

    private String verb() {
        switch (method) {
            case GET:
                return "GET";
            case PUT:
                return "PUT";
            case DELETE:
                return "DELETE";
            default:
                return "POST";
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1)
            buffer.write(chunk, 0, n);
        in.close();
        return buffer.toString("UTF-8");
    }
}
