/*
 * Serializable record for one sound with long ids, text fields, a video URL and playback flags,
 * each behind a plain getter and setter. Here soundId is a long, while the other sound classes in
 * this package hold their sound id as a String. Each accessor acts only on its own field.
 */
package com.welnerio.model;

import java.io.Serializable;

public class WelneRioModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private long id = 0;
	private String tags = ""; 
	private String localPath = "";
	/**
	 * Defaults to the string "0", not empty, so an unset timestamp reads as "0".
	 */
	private String timeStamp = "0";
	private String soundName = "";
	private String soundUploadedBy  = "";
	private long soundId= 0; 
	/**
	 * The only string field with no initializer, so getSoundTitle returns null until set.
	 */
	private String SoundTitle ;
	
	public String getSoundTitle() {
		return SoundTitle;
	}

	public void setSoundTitle(String soundTitle) {
		SoundTitle = soundTitle;
	}

	public String getTags() {
		return tags;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getSoundName() {
		return soundName;
	}
 
	public String getSoundUploadedBy() {
		return soundUploadedBy;
	}

	public long getId() {
		return id;
	}

	public long getSoundId() {
		return soundId;
	}
  
	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}
 
	public void setSoundUploadedBy(String soundUploadedBy) {
		this.soundUploadedBy = soundUploadedBy;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSoundId(long soundId) {
		this.soundId = soundId;
	}   
	
	private int syncToServer = 0;
	public int getSyncToServer() {
		return syncToServer;
	}

	public void setSyncToServer(int syncToServer) {
		this.syncToServer = syncToServer;
	}

	private String videoURL = "";
	
	public String getVideoURL() {
		return videoURL;
	}

	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}

	/**
	 * isPlaying and isLoading are package-private and default to false. Classes in the same
	 * package can read or change them without going through the accessors.
	 */
	boolean isPlaying;
	
	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	boolean isLoading;

	
	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
	
}
