/*
 * Carries a guest's display data as a serializable value object with plain accessors and no
 * validation: name, photo references, sex, birthday and a list of default photo strings.
 */
package com.talvetra.gamesdk.bean;

import com.talvetra.gamesdk.util.MDKSexType;

import java.io.Serializable;
import java.util.ArrayList;

public class GuestProfile implements Serializable {
	private static final long serialVersionUID = 2381749306882734617L;
	private String name;
	private String userPhoto;
	private String avatar;
	/**
	 * Starts as Unknown, and sexSwitch starts as 1, so a freshly built profile already has these
	 * two values before any setter runs.
	 */
	private MDKSexType sexType = MDKSexType.Unknown;
	private int sexSwitch = 1;
	private String birthday;

	private ArrayList<String> defaultPhotos;

	public ArrayList<String> getDefaultPhotos() {
		return defaultPhotos;
	}

	/**
	 * Stores the caller's list reference directly, so later changes to that list show through this
	 * profile.
	 */
	public void setDefaultPhotos(ArrayList<String> defaultPhotos) {
		this.defaultPhotos = defaultPhotos;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public int getSexSwitch() {
		return sexSwitch;
	}

	public void setSexSwitch(int sexSwitch) {
		this.sexSwitch = sexSwitch;
	}

	public MDKSexType getSexType() {
		return sexType;
	}

	public void setSexType(MDKSexType sexType) {
		this.sexType = sexType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

}
