/*
 * Process-wide store that carries a string list, a JSON array and a JSON object between screens
 * through one lazily created instance. Setters keep the references as given and getters return
 * those same objects, so a change made on one side shows on the other. Each value is null until it
 * is set.
 */
package com.rentano.sdk.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionData {
    public static SessionData instance = null;
    ArrayList<String> stringList;
    JSONArray jsonArray;
    JSONObject jsonObject;


    public static SessionData getInstance() {
        if (instance == null) {
            instance = new SessionData();
        }
        return instance;
    }

    public void setStringList(ArrayList<String> stringList) {
        this.stringList = stringList;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public ArrayList<String> getStringList() {
        return stringList;
    }

    public JSONArray getJsonArray() {
        try {
            return jsonArray;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
