package com.norleren.musicpiceteacher.model;

import java.util.ArrayList;

/**
 * 课程分类
 */
public class Subject {

	/**
	 * Category that may contain nested subcategories; toString prints the nested list recursively.
	 */
	public int subjectId;

	public String name;

	public String img;

	public ArrayList<Subject> subjects;

	@Override
	public String toString() {

		return "Subject{" + "id=" + subjectId + ", name='" + name + '\''
				+ ", img='" + img + '\'' + ", subjects=" + subjects + '}';
	}
}
