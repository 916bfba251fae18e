/*
 * Mutable public holder for a user id, phone and password.
 */
package com.norleren.musicpiceteacher.model;

public class TextFields {

    public String userId;

    public String phone;

    public String password;

}
