/*
 * Parses the video list into DataRecord items via VideoParser; an empty result reaches the
 * callback as an error.
 */
package com.norleren.musicpiceteacher.network;

import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.DataRecord;
import com.norleren.musicpiceteacher.parser.VideoParser;

/**
 * The teacher's videos.
 */
public class VideoLoader extends ParsedListHandler<DataRecord> {

    public VideoLoader(ListCallback callback) {
        super(callback, new VideoParser());
    }
}
