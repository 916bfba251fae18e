/*
 * Describes one filter criterion: its display title, code, icon, level and depth, whether it is
 * required, hint and placeholder text, the most options that may be picked, unit and suffix, sort
 * order, update time, and the options themselves. getChild gives a flat index over the node
 * followed by its options, so one position range covers both.
 */
package com.norleren.musicpiceteacher.model;

import java.util.List;

/**
 * 筛选条件
 */
public class FilterNode {

	// 名称
	private String title;

	// 代号
	private String code;

	// 图标
	private String icon;

	// 级别
	private int level;

	// 深度
	private int depth;

	// 要求
	private boolean required;

	// 提示
	private String hint;

	// 占位符
	private String placeholder;

	// 最大选择
	private int maxSelect;

	// 单位
	private String unit;

	// 后缀
	private String suffix;

	// 排序
	private int sortOrder;

	// 时间戳
	private long updateTime;

	// 取值范围
	private List<OptionItem> options;

	// 位置 0 是节点本身，其后依次是各选项
	public Object getChild(int childPosition) {
		// Valid positions run from 0 to options.size(). For example, position 3 returns
		// options.get(2), and any position above 0 needs options to be set.
		if (childPosition == 0) {
			return this;
		}
		return this.options.get(childPosition - 1);
	}

	public String getTitle() {

		return title;
	}

	public void setTitle(String title) {

		this.title = title;
	}

	public int getLevel() {

		return level;
	}

	public void setLevel(int level) {

		this.level = level;
	}

	public int getSortOrder() {

		return sortOrder;
	}

	public void setSortOrder(int order) {

		this.sortOrder = order;
	}

	public boolean isRequired() {

		return required;
	}

	public void setRequired(boolean required) {

		this.required = required;
	}

	public long getUpdateTime() {

		return updateTime;
	}

	public void setUpdateTime(long updateTime) {

		this.updateTime = updateTime;
	}

	/**
	 * maxSelect is only stored here; selecting options does not check it.
	 */
	public int getMaxSelect() {

		return maxSelect;
	}

	public void setMaxSelect(int maxSelect) {

		this.maxSelect = maxSelect;
	}

	public String getCode() {

		return code;
	}

	public void setCode(String code) {

		this.code = code;
	}

	public String getIcon() {

		return icon;
	}

	public void setIcon(String icon) {

		this.icon = icon;
	}

	public int getDepth() {

		return depth;
	}

	public void setDepth(int depth) {

		this.depth = depth;
	}

	public String getHint() {

		return hint;
	}

	public void setHint(String hint) {

		this.hint = hint;
	}

	public String getPlaceholder() {

		return placeholder;
	}

	public void setPlaceholder(String placeholder) {

		this.placeholder = placeholder;
	}

	public String getUnit() {

		return unit;
	}

	public void setUnit(String unit) {

		this.unit = unit;
	}

	public String getSuffix() {

		return suffix;
	}

	public void setSuffix(String suffix) {

		this.suffix = suffix;
	}

	public List<OptionItem> getOptions() {

		return options;
	}

	/**
	 * Stores the given list as it is, so later changes the caller makes show through getOptions
	 * and getChild.
	 */
	public void setOptions(List<OptionItem> options) {

		this.options = options;
	}

}
