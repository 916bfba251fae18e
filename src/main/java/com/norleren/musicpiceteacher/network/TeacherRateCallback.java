/*
 * Parses rating entries as FilterNode items via OrderParser; an empty or unparsable result reaches
 * the callback as an error, never as success.
 */
package com.norleren.musicpiceteacher.network;

import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.FilterNode;
import com.norleren.musicpiceteacher.parser.OrderParser;

/**
 * The students' ratings of the teacher.
 */
public class TeacherRateCallback extends ParsedListHandler<FilterNode> {

    public TeacherRateCallback(ListCallback callback) {
        super(callback, new OrderParser());
    }
}
