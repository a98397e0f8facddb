/*
 * Mutable pair of strings, an icon and a name, with plain accessors; both start null.
 */
package com.welnerio.model;

public class ShareScreenModel {
	private String shareicon;
	private String sharename;
	public String getShareicon() {
		return shareicon;
	}
	public void setShareicon(String shareicon) {
		this.shareicon = shareicon;
	}
	public String getSharename() {
		return sharename;
	}
	public void setSharename(String sharename) {
		this.sharename = sharename;
	}
}
