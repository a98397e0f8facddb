// Stand-in for the Facebook Messenger SDK's ShareToMessengerParams: what to share (content URI,
// mime type, metadata).
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParams {

	public final Uri uri;
	public final String mimeType;
	public final String metaData;

	private ShareToMessengerParams(Builder builder) {
		uri = builder.uri;
		mimeType = builder.mimeType;
		metaData = builder.metaData;
	}

	public static Builder newBuilder(Uri uri, String mimeType) {
		return new Builder(uri, mimeType);
	}

	public static class Builder {
		private final Uri uri;
		private final String mimeType;
		private String metaData;

		private Builder(Uri uri, String mimeType) {
			this.uri = uri;
			this.mimeType = mimeType;
		}

		public Builder setMetaData(String metaData) {
			this.metaData = metaData;
			return this;
		}

		public ShareToMessengerParams build() {
			return new ShareToMessengerParams(this);
		}
	}
}
