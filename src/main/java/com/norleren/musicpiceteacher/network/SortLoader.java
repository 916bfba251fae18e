/*
 * Reads a list of strings through StringParser, with ParsedListHandler's empty-data and error
 * rules.
 */
package com.norleren.musicpiceteacher.network;

import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.parser.StringParser;

/**
 * The video type names.
 */
public class SortLoader extends ParsedListHandler<String> {

    public SortLoader(ListCallback callback) {
        super(callback, new StringParser());
    }
}
