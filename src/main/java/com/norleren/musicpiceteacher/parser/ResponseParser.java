/*
 * Contract for JSON parsers over one model type: one item from text, one item from a JSONObject,
 * and a list from text.
 */
package com.norleren.musicpiceteacher.parser;

import java.util.List;

import org.json.JSONObject;

/**
 * JSON 解析器基类
 */
public abstract class ResponseParser<T> {

    protected List<T> list = null;
    protected T item;

    public abstract T parseItem(String raw);

    public abstract T parseItem(JSONObject json);

    public abstract List<T> parseList(String raw);
}
