package com.zallalin.aplication.template.parsers;

import android.content.Context;

import com.zallalin.aplication.template.helpers.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

/**
 * Reads assets/settings.json into Constants: "names" lists the level pictures, two a level, and
 * every other key is a setting that Constants.getValue returns.
 */
public class SettingsParser {

    Context mContext;

    public SettingsParser(Context context) {
        mContext = context;
    }

    /**
     * A missing or malformed file throws before Constants is changed.
     */
    public void loadSettings() throws IOException, JSONException {
        InputStream in = mContext.getAssets().open("settings.json");
        JSONObject settings;
        try {
            settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
        }

        JSONArray names = settings.getJSONArray("names");
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < names.length(); i++) {
            list.add(names.getString(i));
        }

        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("names")) {
                Constants.getInstance().values.put(key, settings.getString(key));
            }
        }
        Constants.getInstance().names = list;
    }
}
