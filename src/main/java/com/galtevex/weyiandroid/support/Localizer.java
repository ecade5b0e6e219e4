package com.galtevex.weyiandroid.support;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the string table of the current system language. The table is the UI-element file
 * "<language code>.json" the app fetches and keeps in its private files, one JSON object mapping
 * each key (the default text from the resources) to the text in that language.
 */
public class Localizer {

    private static Localizer instance;

    private String languageCode;
    private volatile Map<String, String> table;

    private Localizer() {
    }

    public static synchronized Localizer getInstance() {
        if (instance == null) {
            instance = new Localizer();
        }
        return instance;
    }

    /**
     * True while no table is loaded, so the caller has to set the language and load its file.
     */
    public boolean needsReload() {
        return table == null;
    }

    /**
     * A different language drops the table of the old one until its own file is loaded.
     */
    public synchronized void setLanguage(String code) {
        if (languageCode == null || !languageCode.equals(code)) {
            table = null;
        }
        languageCode = code;
    }

    /**
     * Reads the table from the app's private file of that name, e.g. "en.json". A missing or
     * broken file leaves the table unloaded.
     */
    public synchronized void loadLanguageFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.openFileInput(fileName);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                content.write(buffer, 0, read);
            }
            JSONObject json = new JSONObject(content.toString("UTF-8"));
            Map<String, String> loaded = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                loaded.put(key, json.optString(key));
            }
            table = loaded;
        } catch (IOException e) {
            Logger2.getInstance().log("Language file " + fileName + " for " + languageCode + " not read: " + e, 'w', "Weyi-Localizer......", true);
        } catch (JSONException e) {
            Logger2.getInstance().log("Language file " + fileName + " is no JSON object: " + e, 'e', "Weyi-Localizer......", true);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The table's text for the key, or the key itself when the table has none.
     */
    public String localize(String text) {
        Map<String, String> current = table;
        if (current != null && current.containsKey(text)) {
            return current.get(text);
        }
        return text;
    }
}
