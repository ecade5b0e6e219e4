package com.galtevex.weyiandroid.tasks;

import android.app.Activity;
import android.content.Context;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.listeners.UpdateListener;
import com.galtevex.weyiandroid.network.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * Fetches a set of named files (a path relative to the API URL, or a full http(s) URL) and stores
 * them, then reports onDone to its listener; a failed request or an unusable answer goes to
 * onMessage. The answer is a JSON object whose members are the files: {"en": {...}, "zh-CN": {...}}
 * is stored as en.json and zh-CN.json.
 * Storage: the app's private files directory (Context.openFileOutput / getFilesDir()), "<name>.json",
 * where Localizer loads "<language code>.json" from.
 */
public class UpdateTask {

    private final Context context;
    private final Activity activity;
    private final UpdateListener listener;
    private final String path;

    public UpdateTask(Context context, Activity activity, UpdateListener listener, String path) {
        this.context = context != null ? context : activity;
        this.activity = activity;
        this.listener = listener;
        this.path = path;
    }

    public void execute() {
        boolean absolute = path != null && (path.startsWith("http://") || path.startsWith("https://"));
        new ApiRequestTask(context, activity, new ApiCallback() {
            @Override
            public void onPositionChanged(int pos) {
                if (listener != null) listener.onPosition(pos);
            }

            @Override
            public void onPositionValue(int status, String json) {
                if (status != 200 || json == null) {
                    report(status + ": " + json);
                    return;
                }
                try {
                    store(new JSONObject(json));
                } catch (JSONException e) {
                    report("Unusable answer from " + path + ": " + e.getMessage());
                    return;
                } catch (IOException e) {
                    report("Unable to store " + path + ": " + e.getMessage());
                    return;
                }
                if (listener != null) listener.onDone();
            }

            @Override
            public void onMessage(String message) {
                report(message);
            }
        }, HttpMethod.GET, path, absolute).execute();
    }

    private void store(JSONObject files) throws IOException, JSONException {
        Iterator<String> names = files.keys();
        while (names.hasNext()) {
            String name = names.next();
            OutputStream out = context.openFileOutput(name + ".json", Context.MODE_PRIVATE);
            try {
                out.write(files.get(name).toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
    }

    private void report(String message) {
        if (listener != null) listener.onMessage(message);
    }
}
