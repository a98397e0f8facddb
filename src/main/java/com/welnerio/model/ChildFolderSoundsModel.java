/*
 * Mutable record for one sound entry, holding identifiers, display assets, text and view-state
 * flags behind simple accessors. No method reads or changes any field other than its own, so
 * fields can be set in any order. Only soundID, logoURL, SoundLyrics and isVideoDisplay start as
 * empty strings. The other object fields start null, and the int fields start at 0.
 */
package com.welnerio.model;

public class ChildFolderSoundsModel {
	private int id;
	private String soundID="",logoURL ="";
	private String SoundLyrics =""; 
	private int userId;
	private String uploadedby;

	/**
	 * The favourite flag is stored as a String, and its getter returns that String unchanged. It
	 * starts null.
	 */
	private String is_favorite_sound;

	public String isIs_favorite_sound() {
		return is_favorite_sound;
	}

	public void setIs_favorite_sound(String is_favorite_sound) {
		this.is_favorite_sound = is_favorite_sound;
	}

	/**
	 * Both state flags start true, so a new instance reports playing and loading until
	 * setPlaying(false) or setLoading(false) is called.
	 */
	private boolean isPlaying = true;
	private boolean isLoading = true;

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

	private String featured;


	public String getFeatured() {
		return featured;
	}

	public void setFeatured(String featured) {
		this.featured = featured;
	}

	private String SoundFileName;

	public String getSoundFileName() {
		return SoundFileName;
	}

	/**
	 * Setters for capitalised fields such as SoundFileName assign without "this.". That works
	 * because the parameter name differs from the field in the case of its first letter.
	 */
	public void setSoundFileName(String soundFileName) {
		SoundFileName = soundFileName;
	}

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
	 * Stores the int parameter unchanged in musicicon. There is no range check, so 0 is both the
	 * default and a value a caller can set.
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

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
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

	public String getSoundLyrics() {
		return SoundLyrics;
	}

	public void setSoundLyrics(String soundLyrics) {
		SoundLyrics = soundLyrics;
	}

	/**
	 * Starts false, unlike isPlaying and isLoading, so a new entry reports false here until
	 * setExpandView(true) is called.
	 */
	private boolean isExpandView=false; 

	public boolean isExpandView() {
		return isExpandView;
	}

	public void setExpandView(boolean isExpandView) {
		this.isExpandView = isExpandView;
	}


	private String isVideoDisplay="";

	public String getIsVideoDisplay() {
		return isVideoDisplay;
	}

	public void setIsVideoDisplay(String isVideoDisplay) {
		this.isVideoDisplay = isVideoDisplay;
	}
}
