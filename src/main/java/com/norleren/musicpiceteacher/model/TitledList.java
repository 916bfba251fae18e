/*
 * Bean pairing a title with a list of string items.
 */
package com.norleren.musicpiceteacher.model;

import java.util.ArrayList;

public class TitledList {
	public String title;
	public ArrayList<String> items;
}
