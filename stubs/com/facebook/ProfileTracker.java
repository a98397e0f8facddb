// Stand-in for the Facebook SDK's ProfileTracker: told when the current Profile changes, from its
// creation until stopTracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

	static final List<ProfileTracker> trackers = new ArrayList<ProfileTracker>();

	public ProfileTracker() {
		// Trackers are called directly here, not through a local broadcast as in the SDK.
		trackers.add(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void stopTracking() {
		trackers.remove(this);
	}
}
