/*
 * Opens AddSoundToWhatsAppActivity with an ACTION_PICK for audio, searches the catalogue through
 * its text field and picks a row. The test checks the two-character minimum, that a refused query
 * empties the list, and that the list view's rows match its adapter while a search task is still
 * pending. The pick must finish the screen with RESULT_OK and the Uri of a copy that is
 * byte-for-byte what the server serves.
 */
package com.welnerio.ui;

import static com.welnerio.ui.AllSoundListMainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.velfie.Consts;
import com.velfie.R;
import com.welnerio.model.SearchSoundModel;
import com.welnerio.service.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sound picker that WhatsApp opens (job 18): the picked sound comes back as a copied file. */
@RunWith(RobolectricTestRunner.class)
public class AddSoundToWhatsAppActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void thePickedSoundComesBackAsTheUriOfItsCopy() throws Exception {
		Server.newProcess();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Server.login(app);
		// Removes any download of this sound left by an earlier run.
		new File(Consts.SDCARD_DIR, "hasi_ka_thahaka.mp3").delete();
		Activity activity = Robolectric.buildActivity(AddSoundToWhatsAppActivity.class,
				new Intent(Intent.ACTION_PICK).setType("audio/*")).setup().get();
		EditText field = (EditText) activity.findViewById(R.id.edt_search_sound);
		ListView list = (ListView) activity.findViewById(R.id.listview_search);

		field.setText("cat");
		// IME_ACTION_DONE is what submits the query.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertTrue(list.getChildCount() > 0);
		field.setText("a");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// A single character is refused with a toast instead of being searched.
		assertEquals("Enter atleast 2 character.", ShadowToast.getTextOfLatestToast());
		idle();
		// The rows shown go with the results that were cleared.
		assertEquals(0, list.getChildCount());

		// While a search runs, the list view's rows stay those of its adapter.
		List<Runnable> searches = new ArrayList<Runnable>();
		// Tasks are queued instead of run inline, so the "comedy" search can be run by hand and
		// the list checked before its results are delivered.
		ShadowPausedAsyncTask.overrideExecutor(searches::add);
		field.setText("comedy");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		searches.remove(0).run();
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// Back to inline execution; idle then delivers the pending results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		idle();
		int row = 0;
		// A linear scan for the row; it throws once past the end if the title is missing.
		while (!((SearchSoundModel) list.getAdapter().getItem(row)).getSoundTitle().equals("Hasi Ka Thahaka"))
			row++;
		list.setSelection(row);
		idle();
		// Children are indexed from the first visible position, so the selected row's child index
		// is row minus that position.
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.img_whatsapp_send).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		File copy = new File(shadowOf(activity).getResultIntent().getData().getPath());
		assertEquals(new File(Consts.SDCARD_DIR_COPY_SOUND, "hasi_ka_thahaka.mp3"), copy);
		// The same file fetched from the server, compared byte-for-byte with the copy.
		byte[] served = new URL("http://files.example/sounds/hasi_ka_thahaka.mp3").openStream().readAllBytes();
		assertTrue(Arrays.equals(served, java.nio.file.Files.readAllBytes(copy.toPath())));
	}
}
