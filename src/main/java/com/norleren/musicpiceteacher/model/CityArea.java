/*
 * Plain holder for one selectable area, with a numeric id, a name and two flags that toString
 * prints together.
 */
package com.norleren.musicpiceteacher.model;

public class CityArea {
	public int areaId; // 地区编号
	public String areaName; // 地区名
	public boolean isParent; // 是否有父级
	public boolean isSelected; // 是否被选中

	@Override
	public String toString() {

		return "CityArea{" + "id=" + areaId + ", name='" + areaName + '\''
				+ ", isParents=" + isParent + ", isSelected=" + isSelected
				+ '}';
	}
}
