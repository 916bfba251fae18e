/*
 * Mutable holder for one string key and its string value.
 */
package com.norleren.musicpiceteacher.model;

/**
 * Description:
 * key-value对
 */
public class StringPair {

    public String key;

    public String value;

}
