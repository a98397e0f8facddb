/*
 * Resolves playable stream URLs for a YouTube video id. getVideoUrls fetches the video info text
 * with getText and decodes it into a map with DecodeUrlFormEncoded. It then splits
 * url_encoded_fmt_stream_map into per-stream entries and records each entry's itag, url and media
 * subtype in three static lists that share indexes. Two fixed preference orders over itag values
 * pick the URLs from those lists. getVideoUrl reads the same static lists, so it only makes sense
 * after getVideoUrls has filled them.
 */
package com.welnerio.youtube;

import android.util.Log;

import com.velfie.Consts;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Youtube_Url {

	class Meta {
		public String num;
		public String ext;
		public String type;

		Meta(String num, String ext, String type) {
			this.num = num;
			this.ext = ext;
			this.type = type;
		}
	}

	class Video {
		public String ext = "";
		public String type = "";
		public String url = "";

		Video(String ext, String type, String url) {
			this.ext = ext;
			this.type = type;
			this.url = url;
		}
	}

	public static Boolean story_board_flag = true;
	/**
	 * These three lists are parallel: index i in each describes the same stream. They are static,
	 * so they are shared by all instances and with getVideoUrl, and each call to getVideoUrls
	 * replaces them.
	 */
	public static ArrayList<String> arrItag;
	public static ArrayList<String> arrUrl;
	public static ArrayList<String> arrType;
	public static String inputLine;

	public String[] getVideoUrls(String video_id) {
		// Slot 0 holds getVideoUrl's pick, slot 1 holds this method's pick, and slot 2 holds its
		// extension. All three stay empty when the info cannot be fetched or has no stream map.
		String[] url_to_play = { "", "", "" };
		String info_url = null, info_string;
		arrItag = new ArrayList<String>();
		arrUrl = new ArrayList<String>();
		arrType = new ArrayList<String>();
		info_url = "http://www.youtube.com/get_video_info?video_id="
				+ video_id + "&el=detailpage&ps=default&eurl=&gl=US&hl=en";
		if(Consts.IS_DEBUG){
			Log.e("URKL",""+info_url);
		}
		info_string = null;
		try {
			info_string = getText(info_url);
		} catch (Exception e) {
			e.printStackTrace();
			// No video info: no URL to play.
			return url_to_play;
		}
		Map<String, String> info = DecodeUrlFormEncoded(info_string);
		String infoMap = info.get("url_encoded_fmt_stream_map");
		if (info.get("url_encoded_fmt_stream_map") != null) {
			// The map is a comma-separated list of streams, and each stream is itself a
			// form-encoded string of key=value pairs.
			for (String tempString : infoMap.split(",")) {
				Map<String, String> temp = DecodeUrlFormEncoded(tempString);
				// An entry lacking itag or type throws here; it is printed and the loop moves on
				// to the next entry.
				try {
					arrItag.add(temp.get("itag").trim());
					arrUrl.add(temp.get("url"));
					// For example, type "video/mp4; codecs=x" splits on ";" to "video/mp4", then
					// on "/" to give "mp4".
					arrType.add(temp.get("type").split(";")[0].split("/")[1]);
					if(Consts.IS_DEBUG){
					Log.e(
							"Tye",
							temp.get("itag").trim() + " "
									+ temp.get("url"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			url_to_play[0] = getVideoUrl();
			// Preference order here is itag 13, then 18, 17 and 36. The extension is "." plus that
			// stream's subtype, for example ".mp4". With none of them present, slot 1 falls back
			// to getVideoUrl's pick with ".mp4".
			if (arrItag.indexOf("13") != -1) {
				url_to_play[1] = arrUrl.get(arrItag.indexOf("13"));
				url_to_play[2] = "." + arrType.get(arrItag.indexOf("13"));

			} else if (arrItag.indexOf("18") != -1) {
				url_to_play[1] = arrUrl.get(arrItag.indexOf("18"));
				url_to_play[2] = "." + arrType.get(arrItag.indexOf("18"));

			} else if (arrItag.indexOf("17") != -1) {
				url_to_play[1] = arrUrl.get(arrItag.indexOf("17"));
				url_to_play[2] = "." + arrType.get(arrItag.indexOf("17"));
			} else if (arrItag.indexOf("36") != -1) {
				url_to_play[1] = arrUrl.get(arrItag.indexOf("36"));
				url_to_play[2] = "." + arrType.get(arrItag.indexOf("36"));
			} else {
				url_to_play[1] = getVideoUrl();
				url_to_play[2] = ".mp4";

			}
			// Slot 1 is also kept in the static download_video_url field.
			download_video_url = url_to_play[1];
			return url_to_play;
		} else {
			return url_to_play;
		}
	}

	static String download_video_url;

	/**
	 * Performs a GET with 10-second connect and read timeouts and returns the whole body as one
	 * string.
	 */
	public static String getText(String url) throws Exception {
		URL website = new URL(url);
		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);

		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpGet httpget = new HttpGet(website.toURI());
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.setParams(httpParameters);
		HttpResponse httpResponse = httpClient.execute(httpget);
		HttpEntity entity = httpResponse.getEntity();
		InputStream is = entity.getContent();
		BufferedReader in = new BufferedReader(new InputStreamReader(is));

		StringBuilder response = new StringBuilder();

		// readLine drops line terminators, so the lines are joined with no separator between them.
		while ((inputLine = in.readLine()) != null) {
			response.append(inputLine);
		}
		in.close();
		return response.toString();
	}

	/**
	 * Each match is one key=value pair between '&' separators; for example, "a=1&b=x%20y" gives
	 * group pairs (a, 1) and (b, x%20y).
	 */
	private static Pattern urlFormPattern = Pattern.compile("([^&=]*)=([^&]*)");
	private static Pattern uriCharPattern = Pattern
			.compile("%([0-9a-fA-F]{2})|(\\+)");

	/**
	 * Values are decoded with DecodeUri. A key that appears twice keeps its last value, since
	 * HashMap.put replaces.
	 */
	private static Map<String, String> DecodeUrlFormEncoded(String urlFragment) {
		Map<String, String> result = new HashMap<String, String>();
		Matcher matches = urlFormPattern.matcher(urlFragment);
		if (urlFragment != null) {
			while (matches.find())
				result.put(matches.group(1),
						DecodeUri(matches.group(2)));
			return result;
		}
		return result;
	}

	/**
	 * A '+' becomes a space and each %XX becomes the character with that hex code, so "a%2Fb+c"
	 * becomes "a/b c".
	 */
	private static String DecodeUri(String stringToDecode) {
		Matcher matches = uriCharPattern.matcher(stringToDecode);
		StringBuffer buffer = new StringBuffer();
		while (matches.find()) {
			if (matches.group(2) != null) // match on ( '+' )
				matches.appendReplacement(buffer, " ");
			else { // match on an escaped octet
				int charCode = Integer.parseInt(matches.group(1), 16);
				// The empty replacement copies the text before the match; the character is then
				// added with appendCodePoint, so '$' or '\' produced by decoding is not read as
				// replacement syntax.
				matches.appendReplacement(buffer, "");
				buffer.appendCodePoint(charCode);
			}
		}
		matches.appendTail(buffer);
		return buffer.toString();
	}

	public static String getVideoUrl() {
		int vTyp = -1;
		String url = "";
		// The quality is fixed to "high", so only the first branch below ever runs. Its order is
		// itag 135, 134, 22, 37, 38, 36, 17, then the first stream typed "mp4".
		String videoQuality = "high";
		if (videoQuality != null) {
			if (videoQuality.equalsIgnoreCase("high")) {
				if (arrItag.contains("135")) {
					vTyp = arrItag.indexOf("135");
				} else if (arrItag.contains("134")) {
					vTyp = arrItag.indexOf("134");
				} else if (arrItag.contains("22")) {
					vTyp = arrItag.indexOf("22");
				} else if (arrItag.contains("37")) {
					vTyp = arrItag.indexOf("37");
				} else if (arrItag.contains("38")) {
					vTyp = arrItag.indexOf("38");
				} else if (arrItag.contains("36")) {
					vTyp = arrItag.indexOf("36");
				} else if (arrItag.contains("17")) {
					vTyp = arrItag.indexOf("17");
				} else {
					vTyp = arrType.indexOf("mp4");
				}
			} else if (videoQuality.equalsIgnoreCase("medium")) {
				if (arrItag.contains("135")) {
					vTyp = arrItag.indexOf("135");
				} else if (arrItag.contains("134")) {
					vTyp = arrItag.indexOf("134");
				} else if (arrItag.contains("22")) {
					vTyp = arrItag.indexOf("22");
				} else if (arrItag.contains("36")) {
					vTyp = arrItag.indexOf("36");
				} else if (arrItag.contains("17")) {
					vTyp = arrItag.indexOf("17");
				} else if (arrType.indexOf("3gpp") != -1) {
					vTyp = arrType.indexOf("3gpp");
				} else {
					vTyp = arrType.indexOf("mp4");
				}

			} else if (videoQuality.equalsIgnoreCase("low")) {
				if (arrItag.contains("36")) {
					vTyp = arrItag.indexOf("36");
				} else if (arrItag.contains("17")) {
					vTyp = arrItag.indexOf("17");
				} else {
					vTyp = arrType.indexOf("mp4");
				}
			} else {
				vTyp = arrType.indexOf("3gpp");
			}
		}
		// When nothing matched, vTyp is -1 and the first recorded stream URL is returned instead.
		if (vTyp != -1) {
			url = arrUrl.get(vTyp);
		} else {
			url = arrUrl.get(0);
		}
		return url;
	}

}
