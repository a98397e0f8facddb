/*
 * Serializable record for one sound, holding descriptive strings, local and remote locations,
 * ownership and deletion flags, and markers for syncing to a server, each behind its own getter
 * and setter. No accessor touches another field, so callers can set values in any order. Most
 * strings default to empty, while syncMyfavToServer starts null and the int sync fields start at
 * 0.
 */
package com.welnerio.model;

import java.io.Serializable;

public class SoundModel implements Serializable {

	/**
	 * Explicit serialization id. Keeping it unchanged lets instances serialized earlier still
	 * deserialize after field changes that Java serialization treats as compatible.
	 */
	private static final long serialVersionUID = 4001185191248854171L;

	private String addedBy = "";
	private String tags = "";
	private String localPath = "";
	private String language = "";
	private String country = "";
	private String soundName = "";
	private String timeStamp = "";
	private String type = "";
	private String soundUrl = "";
	private String addedDate = "";
	private String soundID = "";

	private String isFavorite = "";
	/**
	 * syncToServer is an int defaulting to 0. Below it, syncMyfavToServer is a String and
	 * syncMySoundToServer is an int, so the three sync markers do not share one type.
	 */
	private int syncToServer = 0;
	/**
	 * Both are declared on one line with empty-string defaults. They are strings, not booleans, so
	 * callers compare text.
	 */
	private String isMySound="",isDeleted="";

	private String logoURL="";

	private String SoundLyrics="";

	/**
	 * A new instance reports isPlayingMySound true and isLoading false until the setters change
	 * them.
	 */
	private boolean isPlayingMySound =true;
	private boolean isLoading =false;

	/**
	 * The setter for isFavorite sits apart from its getter, getIsFavorite, further down. Both act
	 * on the same field.
	 */
	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	/* Favourite Sync Object */
	private String syncMyfavToServer;

	/* MySound Object */
	private int syncMySoundToServer;

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}


	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getSoundName() {
		return soundName;
	}

	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public String getAddedBy() {
		return addedBy;
	}

	public void setAddedBy(String addedBy) {
		this.addedBy = addedBy;
	}

	public String getAddedDate() {
		return addedDate;
	}

	public void setAddedDate(String addedDate) {
		this.addedDate = addedDate;
	}

	public String getSoundID() {
		return soundID;
	}

	public void setSoundID(String soundID) {
		this.soundID = soundID;
	}

	public int getSyncToServer() {
		return syncToServer;
	}

	public void setSyncToServer(int syncToServer) {
		this.syncToServer = syncToServer;
	}

	public boolean isPlayingMySound() {
		return isPlayingMySound;
	}

	public void setPlayingMySound(boolean isPlayingMySound) {
		this.isPlayingMySound = isPlayingMySound;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public String getIsMySound() {
		return isMySound;
	}

	public void setIsMySound(String isMySound) {
		this.isMySound = isMySound;
	}

	public String getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}


	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public String getSoundLyrics() {
		return SoundLyrics;
	}

	public void setSoundLyrics(String soundLyrics) {
		SoundLyrics = soundLyrics;
	}

	public boolean isExpandView() {
		return isExpandView;
	}

	public void setExpandView(boolean isExpandView) {
		this.isExpandView = isExpandView;
	}

	private boolean isExpandView=false;

	public int getSyncMySoundToServer() {
		return syncMySoundToServer;
	}

	public void setSyncMySoundToServer(int syncMySoundToServer) {
		this.syncMySoundToServer = syncMySoundToServer;
	}

	public String getSyncMyfavToServer() {
		return syncMyfavToServer;
	}

	public void setSyncMyfavToServer(String syncMyfavToServer) {
		this.syncMyfavToServer = syncMyfavToServer;
	}


}
