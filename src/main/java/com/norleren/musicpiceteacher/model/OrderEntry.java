/*
 * Bean pairing a name and a count with one OrderItem; the count is not derived from the order's
 * own fields.
 */
package com.norleren.musicpiceteacher.model;

public class OrderEntry {

	private String name;
	private int count;
	private OrderItem order;

	public String getName() {

		return name;
	}

	public void setName(String name) {

		this.name = name;
	}

	public OrderItem getOrder() {

		return order;
	}

	public void setOrder(OrderItem order) {

		this.order = order;
	}

	public int getCount() {

		return count;
	}

	public void setCount(int count) {

		this.count = count;
	}

}
