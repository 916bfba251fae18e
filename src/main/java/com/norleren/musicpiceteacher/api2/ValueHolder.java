/*
 * Plain mutable holder of five strings (order id, title, time, content and type), each exposed
 * through a getter and a setter. Values are neither checked nor converted, so anything given,
 * including null, is stored and returned as is.
 */
package com.norleren.musicpiceteacher.api2;

public class ValueHolder {
    private String orderId;
    private String title;
    private String time;
    private String content;
    private String type;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
