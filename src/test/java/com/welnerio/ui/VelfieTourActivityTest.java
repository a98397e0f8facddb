/*
 * Follows sign-up into the tour. After the language choice, the tour starts an import of the
 * chosen languages and a restore of favourites. The tests hold the import's AsyncTask work in a
 * list with ShadowPausedAsyncTask.overrideExecutor, so they decide when it runs. The first test
 * lets the restore finish first, pages through the tour, then runs the import and checks the
 * sounds, the restored favourite and the layout of the closing text. The second test makes the
 * import fail and checks that the completion flags stay false.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;

import com.velfie.R;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.AddDatabaseIntoBgService;
import com.welnerio.service.DownloadVelfieVideoSoundService;
import com.welnerio.service.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VelfieTourActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theTourImportsTheChosenLanguagesKeepsTheRestoredFavouriteAndContinuesToTheSoundBoard() throws Exception {
		Server.newProcess();
		String user = Server.login(app);
		// A favourite for sound 102 is put on the server before the tour, so the restore has
		// something to bring back.
		Server.post("Favourites", "UserId", user, "SoundId", "102", "isFav", "1", "Featured", "Animals");
		Activity choice = SelectCountryWithLanguageActivityTest.choose(SelectCountryWithLanguageActivityTest.fromSms("India"));
		SelectCountryWithLanguageActivityTest.tick(choice, 1);
		Screens.click(choice, R.id.rl_enter_next_screen);

		// The restore that the tour starts ends while its import is still under way
		List<Runnable> importing = new ArrayList<Runnable>();
		// Tasks queued while the tour opens are held in the list instead of running. The executor
		// is reset right after, so later tasks run normally.
		ShadowPausedAsyncTask.overrideExecutor(importing::add);
		Activity tour = Screens.follow();
		ShadowPausedAsyncTask.overrideExecutor(null);
		Server.run(DownloadVelfieVideoSoundService.class, Screens.service(DownloadVelfieVideoSoundService.class));
		// Six taps on next reach the last page, and no screen starts while the import is still
		// held.
		for (int page = 0; page < 6; page++)
			Screens.click(tour, R.id.ll_next_btn);
		assertNull(Screens.next());

		for (Runnable task : importing)
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		Screens.settle();
		MySoundDatabase db = new MySoundDatabase(app);
		assertEquals("[101, 102, 103, 104, 105, 107, 108]", Server.catalogue(db.getAllSounds()).toString());
		// The favourite restored before the import is still marked after the import.
		assertEquals("[102]", Server.catalogue(db.getFavorites("1")).toString());
		assertEquals("Y", db.getIsVideoDisplay("Animals"));
		// "All set! Tap Continue." shows below the page image, not under it
		View done = ((VelfieTourActivity) tour).tvCotinueText;
		Rect text = new Rect(), image = new Rect();
		assertTrue(done.isShown() && done.getGlobalVisibleRect(text));
		assertTrue(((View) done.getParent()).findViewById(R.id.rl_tour_image).getGlobalVisibleRect(image));
		// Both rectangles are passed as the message so a failure shows how they overlap.
		assertFalse(text + " " + image, Rect.intersects(text, image));

		// One more tap leaves the tour for the main activity and starts another import of both
		// chosen languages.
		Screens.click(tour, R.id.ll_next_btn);
		assertEquals(WelnerioMainActivity.class.getName(), Screens.next().getComponent().getClassName());
		Intent reimport = Screens.service(AddDatabaseIntoBgService.class);
		assertEquals("[english, hindi]", reimport.getStringArrayListExtra("relationID").toString());
	}

	@Test
	public void aTourWhoseImportFailsIsNotMarkedDone() {
		Server.newProcess();
		List<Runnable> importing = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(importing::add);
		Screens.open(VelfieTourActivity.class, new Intent().putStringArrayListExtra("relationID", Server.choose(app, "India", "english")));
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The held import runs inside DownLoadJSONActivityTest.failing for the given host, so it
		// is expected to fail.
		DownLoadJSONActivityTest.failing("content.example", () -> {
			for (Runnable task : importing)
				AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
			Screens.settle();
		});

		// A failed import leaves both completion flags false.
		assertFalse(Preferences.getPreference_boolean(app, "is_insert_into_database"));
		assertFalse(Preferences.getPreference_boolean(app, "isSignUpCompleted"));
	}
}
