/*
 * Serializable record for one sound search result, holding server-side fields as strings plus
 * local playback and view state. Each accessor reads or writes only its own field. Because the
 * class implements Serializable and no field is transient, every instance field is written when an
 * instance is serialized, including the boolean UI flags.
 */
package com.welnerio.model;

import java.io.Serializable;

public class SearchSoundModel implements Serializable {
	/**
	 * Fixed version id used by Java serialization. Changing it makes previously serialized
	 * instances fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Fourteen string fields share one declaration, all defaulting to empty strings. Ids, dates
	 * and the user IP stay as text, so no parsing happens on set or get.
	 */
	private String RelationId="",SoundId="",TagId="",Featured="",SoundURL="",SoundTitle="",Language="",AdminName="",UserId="",
			 Id="",Status="",AddDate="",UserIp="",Location="";
	/**
	 * isPlayingMySound starts true and isLoading starts false. In ChildFolderSoundsModel, by
	 * contrast, both flags start true.
	 */
	private boolean isPlayingMySound =true;
	private boolean isLoading =false;

	/**
	 * Unlike the other strings, this one defaults to "0", so a new result reads as "0" rather than
	 * empty before setIs_favorite_sound is called.
	 */
	private String is_favorite_sound ="0";
	private String localPath="";

	private String logoURL="";
	
	private String SoundLyrics=""; 
	
	private String isMySound="";

	public boolean isExpandView() {
		return isExpandView;
	}

	public void setExpandView(boolean isExpandView) {
		this.isExpandView = isExpandView;
	}

	/**
	 * Declared after its accessors, which Java allows for fields; it starts false.
	 */
	private boolean isExpandView=false; 
	public String getRelationId() {
		return RelationId;
	}

	public void setRelationId(String relationId) {
		RelationId = relationId;
	}

	public String getSoundId() {
		return SoundId;
	}

	public void setSoundId(String soundId) {
		SoundId = soundId;
	}

	public String getTagId() {
		return TagId;
	}

	public void setTagId(String tagId) {
		TagId = tagId;
	}

	public String getFeatured() {
		return Featured;
	}

	public void setFeatured(String featured) {
		Featured = featured;
	}

	public String getSoundURL() {
		return SoundURL;
	}

	public void setSoundURL(String soundURL) {
		SoundURL = soundURL;
	}

	public String getSoundTitle() {
		return SoundTitle;
	}

	public void setSoundTitle(String soundTitle) {
		SoundTitle = soundTitle;
	}

	public String getLanguage() {
		return Language;
	}

	public void setLanguage(String language) {
		Language = language;
	}

	public String getAdminName() {
		return AdminName;
	}

	public void setAdminName(String adminName) {
		AdminName = adminName;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getAddDate() {
		return AddDate;
	}

	public void setAddDate(String addDate) {
		AddDate = addDate;
	}

	public String getUserIp() {
		return UserIp;
	}

	public void setUserIp(String userIp) {
		UserIp = userIp;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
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

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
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

	public String getIs_favorite_sound() {
		return is_favorite_sound;
	}

	public void setIs_favorite_sound(String is_favorite_sound) {
		this.is_favorite_sound = is_favorite_sound;
	}

	public String getIsMySound() {
		return isMySound;
	}

	public void setIsMySound(String isMySound) {
		this.isMySound = isMySound;
	}

}
