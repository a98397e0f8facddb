/*
 * Mutable record for a group entry that carries its own sound fields plus a list of
 * ChildFolderSoundsModel children. getChilditems/getItems and setChilditems/setItems are two pairs
 * of accessors over the one childitems field, so a list set through either setter is returned by
 * both getters. The children list starts as an empty ArrayList, so a fresh instance can be added
 * to without a null check.
 */
package com.welnerio.model;

import java.util.ArrayList;
import java.util.List;

public class GroupFolderSoundsModel {
	private int id;
	private int userId;
	private String featured;
	/**
	 * Package-private, and returned by reference from both getters, so adding to the returned list
	 * changes this group's children directly.
	 */
	List<ChildFolderSoundsModel> childitems = new ArrayList<ChildFolderSoundsModel>();
	private boolean IsRealGroupItem=false;
	private String soundID="",logoURL ="";

	/**
	 * Empty-string default, like soundID, logoURL and isCategoryDeleted. The image, icon, title,
	 * featured, uploader and file name fields stay null until set.
	 */
	private String isVideoDisplay="";

	public String getIsVideoDisplay() {
		return isVideoDisplay;
	}

	public void setIsVideoDisplay(String isVideoDisplay) {
		this.isVideoDisplay = isVideoDisplay;
	}

	private String bannerImage;
	private String bannerUrl;
	private String gridImage;
	public String getBannerImage() {
		return bannerImage;
	}

	public void setBannerImage(String bannerImage) {
		this.bannerImage = bannerImage;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getGridImage() {
		return gridImage;
	}

	public void setGridImage(String gridImage) {
		this.gridImage = gridImage;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	private String iconName;

	public List<ChildFolderSoundsModel> getChilditems() {
		return childitems;
	}

	public void setChilditems(List<ChildFolderSoundsModel> childitems) {
		this.childitems = childitems;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getFeatured() {
		return featured;
	}

	public void setFeatured(String featured) {
		this.featured = featured;
	}

	public List<ChildFolderSoundsModel> getItems() {
		return childitems;
	}

	/**
	 * Replaces the list reference outright. Passing null makes getItems and getChilditems both
	 * return null.
	 */
	public void setItems(List<ChildFolderSoundsModel> List) {
		this.childitems = List;
	}
	private String SoundFileName;
	
	public String getSoundFileName() {
		return SoundFileName;
	}

	public void setSoundFileName(String soundFileName) {
		SoundFileName = soundFileName;
	}

	private String uploadedby;

	public String getUploadedby() {
		return uploadedby;
	}

	public void setUploadedby(String uploadedby) {
		this.uploadedby = uploadedby;
	}


	private int musicicon;

	public int getMusicicon() {
		return musicicon;
	}

	/**
	 * Stores the given int unchanged; the default is 0.
	 */
	public void setMusicicon(int drawable) {
		musicicon = drawable;
	}

	private String SoundTitle;

	public String getSoundTitle() {
		return SoundTitle;
	}

	public void setSoundTitle(String soundTitle) {
		SoundTitle = soundTitle;
	}
	
	public boolean  isIsRealGroupItem() {
		return IsRealGroupItem;
	}

	public void setIsRealGroupItem(boolean isRealGroupItem) {
		IsRealGroupItem = isRealGroupItem;
	}

	public String getSoundID() {
		return soundID;
	}

	public void setSoundID(String soundID) {
		this.soundID = soundID;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}


	private String isCategoryDeleted="";

	public String getIsCategoryDeleted() {
		return isCategoryDeleted;
	}

	public void setIsCategoryDeleted(String isCategoryDeleted) {
		this.isCategoryDeleted = isCategoryDeleted;
	}
}
