/*
 * Serializable bean for a user profile that holds a token, avatar, nickname, birthday, city,
 * school, major, degree and bio, each a string stored and returned without checks.
 */
package com.norleren.musicpiceteacher.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding or removing a
 * field changes that id, and older serialized copies then fail to load.
 */
public class ProfileInfo implements Serializable{


	/**
	 * The token travels with the profile, so serializing this object serializes the token too.
	 */
	private String token;
	private String avatar;

	private String nickname;

	private String birthday;

	private String city;

	private String school;

	private String major;

	private String degree;

	private String bio;

	public String getNickname() {

		return nickname;
	}

	public void setNickname(String nickname) {

		this.nickname = nickname;
	}

	public String getBirthday() {

		return birthday;
	}

	public void setBirthday(String birthday) {

		this.birthday = birthday;
	}

	public String getCity() {

		return city;
	}

	public void setCity(String city) {

		this.city = city;
	}

	public String getSchool() {

		return school;
	}

	public void setSchool(String school) {

		this.school = school;
	}

	public String getDegree() {

		return degree;
	}

	public void setDegree(String degree) {

		this.degree = degree;
	}

	public String getBio() {

		return bio;
	}

	public void setBio(String bio) {

		this.bio = bio;
	}

	public String getMajor() {

		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getToken() {

		return token;
	}

	
	public void setToken(String token) {

		this.token = token;
	}

	public String getAvatar() {

		return avatar;
	}

	public void setAvatar(String avatar) {

		this.avatar = avatar;
	}

}
