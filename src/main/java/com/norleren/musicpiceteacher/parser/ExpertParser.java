/*
 * Maps a JSON array of teacher objects to ProfileInfo entries: parseList walks the array and hands
 * each element to parseExpert(JSONObject).
 */
package com.norleren.musicpiceteacher.parser;

import com.norleren.musicpiceteacher.model.ProfileInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师解析器
 */
public class ExpertParser extends ResponseParser<ProfileInfo> {

    @Override
    public ProfileInfo parseItem(String raw) {
        return parseExpert(raw);
    }

    @Override
    public ProfileInfo parseItem(JSONObject json) {
        return parseExpert(json);
    }

    public ProfileInfo parseExpert(String raw) {

        return null;
    }

    @Override
    public List<ProfileInfo> parseList(String raw) {
        List<ProfileInfo> list = null;
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(raw);
            // An empty array returns null instead of an empty list, and so does text that is not
            // an array, because list stays null when the constructor throws. A failure on a later
            // element returns the entries parsed so far.
            if (jsonArray == null || jsonArray.length() <= 0)
                return null;
            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ProfileInfo expert = parseExpert(jsonArray.getJSONObject(i));
                list.add(expert);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public ProfileInfo parseExpert(JSONObject expertObj) {
        // Keys go to setters that do not share their meaning: expert_real_name to nickname,
        // expert_head_img to avatar, words to bio, ctime to birthday, expert_desc to major, id to
        // token and expert_id to city.
        ProfileInfo profile = new ProfileInfo();
        profile.setNickname(expertObj.optString("expert_real_name"));
        profile.setAvatar(expertObj.optString("expert_head_img"));
        profile.setBio(expertObj.optString("words"));
        profile.setBirthday(expertObj.optString("ctime"));
        profile.setMajor(expertObj.optString("expert_desc"));
        profile.setToken(expertObj.optString("id"));
        profile.setCity(expertObj.optString("expert_id"));
        return profile;
    }

}
