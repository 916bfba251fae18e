/*
 * Keeps JSONObjects by string key by passing each put and get to the JsonStore obtained for the
 * stored context. The singleton holds one shared context, and each getInstance call replaces it,
 * so later calls on any reference use the newest context.
 */
package com.norleren.musicpiceteacher.cache;

import android.content.Context;

import com.norleren.musicpiceteacher.storage.JsonStore;

import org.json.JSONObject;

/**
 * Description:
 * JSONObjects缓存
 */
public class JsonCache {

    private static Context context;

    private JsonCache() {
    }

    private static JsonCache instance;

    public static JsonCache getInstance(Context context) {
        JsonCache.context = context;
        if (instance == null) {
            instance = new JsonCache();
        }
        return instance;
    }

    /**
     * 保存JsonObject
     *
     * @param key 键
     * @param val JsonObject实体
     */
    public void put(String key, JSONObject val) {
        JsonStore.getInstance(context).put(key, val);
    }

    /**
     * 获取JsonObject
     *
     * @param key 键
     * @return 保存的JsonObject
     */
    public JSONObject get(String key) {
        return JsonStore.getInstance(context).getJSONObject(key);
    }

}
