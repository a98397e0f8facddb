// Stand-in for the Facebook SDK's Profile: the profile of the account signed in through the
// stand-in login. Setting it tells the ProfileTrackers.
package com.facebook;

import java.util.ArrayList;

import android.net.Uri;

public class Profile {

	private static Profile currentProfile;

	private final String id;
	private final String name;
	private final Uri linkUri;

	public Profile(String id, String name, Uri linkUri) {
		this.id = id;
		this.name = name;
		this.linkUri = linkUri;
	}

	public static Profile getCurrentProfile() {
		return currentProfile;
	}

	public static void setCurrentProfile(Profile profile) {
		Profile old = currentProfile;
		currentProfile = profile;
		if (old != profile) {
			for (ProfileTracker tracker : new ArrayList<ProfileTracker>(ProfileTracker.trackers)) {
				tracker.onCurrentProfileChanged(old, profile);
			}
		}
	}

	public String getId() {
		return id;
	}

	/**
	 * Taken from the full name's first word here; the SDK's Profile stores the first name as its
	 * own field.
	 */
	public String getFirstName() {
		int space = name.indexOf(' ');
		return space < 0 ? name : name.substring(0, space);
	}

	public Uri getLinkUri() {
		return linkUri;
	}

	@Override
	public String toString() {
		return "{Profile id:" + id + " name:" + name + " link:" + linkUri + "}";
	}
}
