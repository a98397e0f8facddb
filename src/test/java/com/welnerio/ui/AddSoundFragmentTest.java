/*
 * Covers adding a sound from the main screen's third section: recording it or picking a file,
 * naming it in AddLanguage, tagging it in AddThreeTag, then saving and uploading it. Each activity
 * is built from the intent its predecessor started, so the chain main → recorder → AddLanguage →
 * AddThreeTag follows what Android would run; finish then hands the results back in reverse.
 * nameAndTag sets toTags, which callers later pass to finish, so it must run first. Uploads are
 * read from the server helper's media record for the logged-in user and saves from
 * MySoundDatabase. Online saves are read with argument 1 and offline ones with 0.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velfie.R;
import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.model.SoundModel;
import com.welnerio.service.Server;
import com.welnerio.wheel.lib.WheelVerticalView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;


@RunWith(RobolectricTestRunner.class)
public class AddSoundFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * nanoTime keeps the title unique, so a server record left by an earlier run cannot satisfy
	 * the assertions.
	 */
	private final String title = "Door Knock " + System.nanoTime();
	/**
	 * The id returned by login, used to read this user's uploads.
	 */
	private String user;
	private WelnerioMainActivity main;
	private View section;
	/**
	 * The intent AddLanguage started for AddThreeTag, kept so finish can return AddThreeTag's
	 * result against it.
	 */
	private Intent toTags;

	@Before
	public void setUp() throws Exception {
		Server.newProcess();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		user = Server.login(app);
		main = Robolectric.buildActivity(WelnerioMainActivity.class).setup().get();
		// Section 2's view holds the recordsound and addfromgallery buttons the tests tap.
		section = WelnerioMainActivityTest.openSection(main, 2).getView();
	}

	/** The screen an intent of the app starts, as Android starts it. */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Fails at once if the intent targets another screen, so a broken chain is caught where it
		// breaks.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** AddLanguage then AddThreeTag as the user fills them in; the sound is saved on Done, tapped with
	 *  the network connected or not. */
	private AddThreeTag nameAndTag(AddLanguage naming, boolean onlineAtDone, String... tags) {
		EditText name = (EditText) naming.findViewById(R.id.edt_soundtitle);
		naming.findViewById(R.id.rl_next).performClick();
		// A Next with an empty title must set the field error and start nothing.
		assertEquals(app.getString(R.string.give_your_sound), name.getError().toString());
		assertNull(shadowOf(naming).getNextStartedActivity());
		name.setText(title);
		((EditText) naming.findViewById(R.id.edt_soundlyrics)).setText("knock knock");
		naming.findViewById(R.id.rl_next).performClick();

		toTags = shadowOf(naming).getNextStartedActivity();
		AddThreeTag tagging = start(AddThreeTag.class, toTags);
		AutoCompleteTextView first = (AutoCompleteTextView) tagging.findViewById(R.id.autoComplete1);
		tagging.findViewById(R.id.rl_done).performClick();
		assertEquals("Please Add three tags", first.getError().toString());
		// Only three fields exist, so passing more than three tags throws
		// ArrayIndexOutOfBoundsException.
		int[] fields = { R.id.autoComplete1, R.id.autoComplete2, R.id.autoComplete3 };
		for (int i = 0; i < tags.length; i++)
			for (int typed = 1; typed <= tags[i].length(); typed++) {
				((TextView) tagging.findViewById(fields[i])).setText(tags[i].substring(0, typed));
				shadowOf(Looper.getMainLooper()).idle();
			}
		// The network state is set only here, just before Done, so callers can drop the network
		// earlier and still have it back for the save.
		Screens.network(onlineAtDone);
		tagging.findViewById(R.id.rl_done).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Done must close AddThreeTag whether it saved online or offline.
		assertTrue(tagging.isFinishing());
		return tagging;
	}

	/** Hands each screen's result back to the one that started it, down to the main screen. */
	private void finish(Activity[] chain, Intent[] started) {
		// Starts at the second-to-last screen: chain[i] receives chain[i+1]'s result for
		// started[i], the intent chain[i] started. With four screens this runs tagging→naming,
		// naming→recorder, recorder→main, and started needs chain.length - 1 entries.
		for (int i = chain.length - 2; i >= 0; i--) {
			shadowOf(chain[i]).receiveResult(started[i], Activity.RESULT_OK, shadowOf(chain[i + 1]).getResultIntent());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private SoundModel only(java.util.List<SoundModel> rows) {
		// Fails unless exactly one row came back.
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	@Test
	public void aRecordedSoundIsUploadedSavedAndShownInMySound() throws Exception {
		AudioEditActivityTest.microphone();
		section.findViewById(R.id.recordsound).performClick();
		Intent record = shadowOf(main).getNextStartedActivity();
		AudioEditActivity recorder = start(AudioEditActivity.class, record);
		// Two taps on the record button; after them the recorder has started AddLanguage with the
		// recording's file name.
		recorder.findViewById(R.id.btn_record).performClick();
		recorder.findViewById(R.id.btn_record).performClick();
		Intent name = shadowOf(recorder).getNextStartedActivity();
		String recording = name.getStringExtra("soundfilename");

		AddLanguage naming = start(AddLanguage.class, name);
		// The languages come from getLanguage; the user turns the wheel to the second.
		((WheelVerticalView) naming.findViewById(R.id.wheel_Language)).setCurrentItem(1);
		AddThreeTag tagging = nameAndTag(naming, true, "fu", "door", "knock");
		AutoCompleteTextView first = (AutoCompleteTextView) tagging.findViewById(R.id.autoComplete1);
		// The suggestions for the first field include "funny" after only "fu" was typed.
		assertTrue(((android.widget.ArrayAdapter<String>) first.getAdapter()).getPosition("funny") >= 0);
		// nameAndTag ends in Done: the upload has been answered.
		JSONArray mine = Server.media(user).getJSONArray("my_sound");
		JSONObject uploaded = mine.getJSONObject(0);
		// The three fields are joined so one assertion checks them all.
		assertEquals(title + " Hindi knock knock", uploaded.getString("SoundTitle") + " " + uploaded.getString("Language")
				+ " " + uploaded.getString("SoundLyrics"));
		SoundModel saved = only(new MySoundDatabase(app).getUnSyncMySoundData(1));
		// Tags are stored comma-joined in the order typed, and the local path is the recording's
		// file.
		assertEquals(title + " fu,door,knock " + recording, saved.getSoundName() + " " + saved.getTags() + " " + saved.getLocalPath());

		// AddThreeTag hands the result to AddLanguage, it to AudioEditActivity, it to the main screen.
		finish(new Activity[] { main, recorder, naming, tagging }, new Intent[] { record, name, toTags });
		// After the results come back, the main screen holds MySoundTypeFragment in
		// R.id.container.
		assertEquals(MySoundTypeFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		main.findViewById(R.id.tv_my_sound).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.lv_getallsounds);
		// The new sound is the first row of the tv_my_sound list.
		assertEquals(title, ((SoundModel) list.getItemAtPosition(0)).getSoundName());
	}

	@Test
	public void aPickedFileWithoutARowIsRefusedAndTagsTypedOfflineAreUploadedOnceTheNetworkIsBack() throws Exception {
		section.findViewById(R.id.addfromgallery).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		// The picked song was removed from the device's media store before the app read it.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 999999)));
		assertEquals(app.getString(R.string.read_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		section.findViewById(R.id.addfromgallery).performClick();
		pick = shadowOf(main).getNextStartedActivity();
		// A real row in the shadow media store, with a display name and a relative path.
		ContentValues media = new ContentValues();
		media.put(MediaStore.Audio.Media.DISPLAY_NAME, "drops.mp3");
		media.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, media)));
		Intent name = shadowOf(main).getNextStartedActivity();
		File song = new File(name.getStringExtra("soundfilename"));
		song.getParentFile().mkdirs();
		// Nothing exists at the path the naming screen received, so four bytes are written there
		// for the upload to read.
		Files.write(song.toPath(), new byte[] { 1, 2, 3, 4 });
		AddLanguage naming = start(AddLanguage.class, name);
		((WheelVerticalView) naming.findViewById(R.id.wheel_Language)).setCurrentItem(1);
		// The connection drops while the tags are typed and is back when Done is tapped.
		Screens.network(false);
		// The network is off while tags are typed; nameAndTag turns it on only for Done.
		nameAndTag(naming, true, "rain");
		assertEquals(title, Server.media(user).getJSONArray("my_sound").getJSONObject(0).getString("SoundTitle"));
		// The saved row keeps the same path that was handed to AddLanguage.
		assertEquals(song.getPath(), only(new MySoundDatabase(app).getUnSyncMySoundData(1)).getLocalPath());
	}

	@Test
	public void offlineAPickedFileIsSavedUnsyncedWithTheStoredLanguagesAndSentWithItsLanguageOnReconnect() throws Exception {
		// Two languages are stored with relation id equal to name; offline, AddLanguage takes the
		// first, Marathi, as asserted below.
		for (String language : new String[] { "Marathi", "Tamil" }) {
			// as SelectCountryWithLanguageActivity stores the user's languages
			ContentValues row = new ContentValues();
			row.put(AddLanguageDatabase.KEY_RELATION_ID, language);
			row.put(AddLanguageDatabase.KEY_LANGUAGE_NAME, language);
			new AddLanguageDatabase(app).InsertIntoOfferListDB(row, language);
		}
		Screens.network(false);
		// A recording that the user left before naming it must not stand in for the picked file.
		AudioEditActivity.outPath = "/recorded/before.wav";

		section.findViewById(R.id.addfromgallery).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		// Action and data are joined so one assertion checks that the picker was asked for audio
		// from external media.
		assertEquals(Intent.ACTION_PICK + " " + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getAction() + " " + pick.getData());
		// The picker's answer: a song in the device's media store.
		ContentValues media = new ContentValues();
		media.put(MediaStore.Audio.Media.DISPLAY_NAME, "rain.mp3");
		media.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
		Uri picked = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, media);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Intent name = shadowOf(main).getNextStartedActivity();
		AddLanguage naming = start(AddLanguage.class, name);
		// Opening AddLanguage offline shows the internet toast.
		assertEquals(app.getString(R.string.internet_alert), ShadowToast.getTextOfLatestToast());
		assertEquals("Marathi", AddLanguage.language);
		AddThreeTag tagging = nameAndTag(naming, false, "rain");

		SoundModel saved = only(new MySoundDatabase(app).getUnSyncMySoundData(0));
		// One tag was typed into three fields, so the stored tags read "rain" followed by two
		// empty entries after commas.
		assertEquals(title + " knock knock rain,,", saved.getSoundName() + " " + saved.getSoundLyrics() + " " + saved.getTags());
		// The actual path is the failure message, which makes a mismatch readable.
		assertTrue(saved.getLocalPath(), saved.getLocalPath().matches(".*/Music/rain.*\\.mp3"));
		// No recorder here: the main screen started AddLanguage directly, so the chain has three
		// screens and two intents.
		finish(new Activity[] { main, naming, tagging }, new Intent[] { name, toTags });
		assertEquals(MySoundTypeFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());

		// The network comes back (the device holds the picked song): UploadMySoundService sends the
		// sound with the language on the wheel.
		File song = new File(saved.getLocalPath());
		// The saved path points at no file yet, so the song is written there before reconnecting.
		song.getParentFile().mkdirs();
		Files.write(song.toPath(), new byte[] { 1, 2, 3, 4 });
		Screens.network(true);
		Server.reconnect(app);
		JSONObject uploaded = Server.media(user).getJSONArray("my_sound").getJSONObject(0);
		// The sound reaches the server only after reconnect, with Marathi from the wheel as its
		// language.
		assertEquals(title + " Marathi", uploaded.getString("SoundTitle") + " " + uploaded.getString("Language"));
	}
}
