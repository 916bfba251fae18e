/*
 * Holds one selectable option of a filter: its name, count, timestamp, selected and enabled flags,
 * and a list of string values.
 */
package com.norleren.musicpiceteacher.model;

import java.util.ArrayList;
import java.util.List;

public class OptionItem {
	
	private String name;
	
	private int count;
	
	private long timestamp;
	
    private boolean selected;
    
    private boolean enabled;

    /**
     * Starts as an empty list so addValue works at once. After setValues(null), addValue does
     * nothing.
     */
    private List<String> values = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<String> getValues() {
		return values;
	}

	/**
	 * Keeps the caller's list itself, so addValue then appends to that list.
	 */
	public void setValues(List<String> values) {
		this.values = values;
	}

	public void addValue(String value) {
		if (values != null) {
			values.add(value);
		}
	}

}
